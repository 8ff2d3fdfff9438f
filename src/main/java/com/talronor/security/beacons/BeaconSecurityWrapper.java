/*
 * Binds the native decryption routine; the static block loads the beaconSecurity library when the
 * class is first initialized.
 */
package com.talronor.security.beacons;

public class BeaconSecurityWrapper {
	
	static
	{
		System.loadLibrary("beaconSecurity");
		    
	}
	
    public native int securityDecryptDataMultiKey(byte[] encryptedData, byte[] keys, DecryptionResult result );
    
    protected BeaconSecurityWrapper(){}
}
