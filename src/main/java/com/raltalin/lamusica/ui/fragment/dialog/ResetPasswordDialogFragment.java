/*
 * Declares an empty class with no fields or methods.
 */
package com.raltalin.lamusica.ui.fragment.dialog;

public class ResetPasswordDialogFragment {
}
