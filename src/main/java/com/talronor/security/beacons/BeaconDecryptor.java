/*
 * Checks the inputs and runs native multi-key decryption, returning the filled result or throwing
 * DecryptionException with code 1 for null data, 2 for null keys, or the native routine's nonzero
 * code.
 */
package com.talronor.security.beacons;

public class BeaconDecryptor {

	
    public static DecryptionResult decrypt(byte[] encryptedData, byte[] keys) throws DecryptionException {
    	
    	if(encryptedData==null)
    		throw new DecryptionException("Data cannot be null",1);
    	if(keys==null)
    		throw new DecryptionException("Keys cannot be null",2);
    	
    	DecryptionResult result;
    	
    	BeaconSecurityWrapper wrapper = new BeaconSecurityWrapper();
    	
    	result = new DecryptionResult();
    	
    	int errorCode = wrapper.securityDecryptDataMultiKey(encryptedData, keys, result);
    	
    	if(errorCode!=0)
    		throw new DecryptionException("Decryption exception",errorCode);
    	
    	return result;
    	
    	
    }
    
    
}
