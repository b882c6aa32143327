package com.raltalin.lamusica.validation20

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.XmlResourceParser
import android.os.Process
import android.util.Log
import androidx.annotation.XmlRes
import org.xmlpull.v1.XmlPullParser
import java.security.MessageDigest

/**
 * Decides which apps may browse the service's media tree: the app itself, the system, and the
 * packages listed in the xml resource with the SHA-256 digest of their signing certificate.
 */
class PackageValidator(context: Context, @XmlRes xmlResId: Int) {

    private val packageManager: PackageManager = context.packageManager
    private val allowedCallers: Map<String, Set<String>> = readAllowedCallers(context.resources.getXml(xmlResId))

    /** The answer for each caller already asked about, with the uid it was given for. */
    private val callerChecked = mutableMapOf<String, Pair<Int, Boolean>>()

    fun isKnownCaller(callingPackage: String, callingUid: Int): Boolean {
        callerChecked[callingPackage]?.let { (uid, known) ->
            if (uid == callingUid) return known
        }

        val known = when (callingUid) {
            // The app's own uid and the system uid pass without the list.
            Process.myUid(), Process.SYSTEM_UID -> true
            else -> packageUid(callingPackage) == callingUid &&
                    signatureDigest(callingPackage)?.let { allowedCallers[callingPackage]?.contains(it) } == true
        }
        if (!known) {
            Log.i(TAG, "Unknown caller $callingPackage ($callingUid)")
        }
        // Refusals are cached as well as approvals.
        callerChecked[callingPackage] = Pair(callingUid, known)
        return known
    }

    private fun packageUid(packageName: String): Int? = try {
        packageManager.getApplicationInfo(packageName, 0).uid
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** The SHA-256 digest, as lowercase hex, of the first signing certificate of the package. */
    @SuppressLint("PackageManagerGetSignatures")
    @Suppress("DEPRECATION")
    private fun signatureDigest(packageName: String): String? {
        val signatures = try {
            // Only the first certificate is hashed; any further signers are not compared.
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        val certificate = signatures?.firstOrNull()?.toByteArray() ?: return null
        // Each byte is two lowercase hex digits (0x0a gives "0a", -1 gives "ff"), 64 characters in
        // all.
        return MessageDigest.getInstance("SHA-256").digest(certificate).joinToString("") { "%02x".format(it) }
    }

    /** Reads each `<signature package="...">` and the digests in its `<key>` children. */
    private fun readAllowedCallers(parser: XmlResourceParser): Map<String, Set<String>> {
        val callers = mutableMapOf<String, MutableSet<String>>()
        var packageName: String? = null
        // The first next() moves past the start of the document.
        var event = parser.next()
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "signature" -> packageName = parser.getAttributeValue(null, "package")
                    "key" -> {
                        // A listed "AB:CD:..." becomes "abcd...", the same form signatureDigest
                        // gives.
                        val digest = parser.nextText().replace(":", "").trim().lowercase()
                        // A key goes to the latest package read; a key before any signature tag is
                        // dropped.
                        packageName?.let { callers.getOrPut(it) { mutableSetOf() }.add(digest) }
                    }
                }
            }
            event = parser.next()
        }
        return callers
    }

    companion object {
        private const val TAG = "PackageValidator"
    }
}
