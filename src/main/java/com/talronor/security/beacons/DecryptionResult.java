/*
 * Holds decrypted data and key; getters return the stored arrays themselves, null until set.
 */
package com.talronor.security.beacons;

public class DecryptionResult {

    private byte[] data;
    private byte[] key;

    public DecryptionResult() { }
    
    public byte[] getKey(){
    	return key;
    }
    
    public byte[] getData(){
    	return data;
    }
}
