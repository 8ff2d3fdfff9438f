/*
 * Stand-in for the native library beaconSecurity (libbeaconSecurity.so, the beacon maker's; it is not
 * in the tree and its algorithm is unknown), which com.talronor.security.beacons.BeaconSecurityWrapper
 * loads in its static block and calls through the native method securityDecryptDataMultiKey. Under
 * Robolectric this shadow replaces both: the class initialises without loading any library, and every
 * decryption answers the failure code 8 ("decryption failed") without touching its inputs, so a
 * secured beacon is never decoded and the caller takes its error path (DecodeException 8, or
 * IDecryptionErrorListener.ERROR_CODE.INVALID_KEY when the configuration decodes automatically).
 * BeaconSecurityShadowProvider installs it in every Robolectric sandbox.
 */
package stubs.beaconsecurity;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = BeaconSecurityShadowProvider.WRAPPER_CLASS)
public class ShadowBeaconSecurityWrapper {

    /** BeaconDecryptor's code for a failed decryption. */
    public static final int DECRYPTION_FAILED = 8;

    /** In place of System.loadLibrary("beaconSecurity"). */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int securityDecryptDataMultiKey(byte[] encryptedData, byte[] keys,
            @ClassName("com.talronor.security.beacons.DecryptionResult") Object result) {
        return DECRYPTION_FAILED;
    }
}
