/*
 * Shows a square, borderless dialog filled with an album image, upscaled from a small thumbnail
 * URL to a size suited to the screen density. The URL arrives through arguments, is rewritten in
 * onCreateView and loaded with Glide, and a tap on the image closes the dialog. onStart sizes the
 * window to the screen width, and both dismissal and cancellation are forwarded to one optional
 * listener.
 */
package com.raltalin.lamusica.ui.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.raltalin.lamusica.R;
import com.raltalin.lamusica.util.ImageUtils;

public class AlbumDialogFragment extends DialogFragment {
    public static final String TAG = AlbumDialogFragment.class.getSimpleName();

    private static final String ARG_ALBUM_IMAGE = "album_image";

    /**
     * Kept only in memory, not in arguments, so a recreated dialog has no listener until
     * setOnDismissListener is called again.
     */
    private DialogInterface.OnDismissListener mListener;

    public static AlbumDialogFragment newInstance(String albumImageUrl) {
        AlbumDialogFragment fragment = new AlbumDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ALBUM_IMAGE, albumImageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_album, container, false);
        // Window features must be requested before the dialog content is set, which is why this
        // runs here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A null URL stays null and is passed to Glide as is.
        String albumImage = transformImageUrl(getArguments().getString(ARG_ALBUM_IMAGE));

        ImageView image = (ImageView) view.findViewById(R.id.album_image);
        Glide.with(getActivity()).load(albumImage).into(image);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Uses the width for both dimensions, so the dialog is a square as wide as the screen in
        // its current orientation.
        int width = getResources().getDisplayMetrics().widthPixels;

        // Clearing the background removes the default dialog frame, leaving only the image.
        getDialog().getWindow().setBackgroundDrawable(null);
        getDialog().getWindow().setLayout(width, width);
    }

    // Swaps the thumbnail size suffix for one matching the screen density.
    private String transformImageUrl(String albumImageUrl) {
        if (albumImageUrl != null) {
            String size = ImageUtils.chooseStringForDensity(getResources(), "_182.jpg", "_200.jpg", "_350.jpg", "_500.jpg", "_800.jpg");
            // For example "cover_50.jpg" becomes "cover_350.jpg" when the helper picks "_350.jpg";
            // URLs without "_50.jpg" come back unchanged.
            return albumImageUrl.replace("_50.jpg", size);
        }

        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (mListener != null) {
            mListener.onDismiss(dialog);
        }
    }

    /**
     * Cancellation is reported through the same onDismiss method, so the listener hears about
     * back-press and outside-tap closes too.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        if (mListener != null) {
            mListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mListener = onDismissListener;
    }
}
