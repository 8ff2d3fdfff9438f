/*
 * Parses beacon advertisement bytes into BeaconData and supported-feature flags on a Beacon.
 * addScanResponseDataToBeacon walks length-prefixed containers from a fixed offset and hands
 * signed-data and service-data containers to their parsers, each of which reads the shared
 * ByteBuffer from its current position. parseDecryptedData handles an already decrypted payload on
 * its own. Signed data that carries a challenge is verified by checkChallenge, which rebuilds the
 * signed bytes and compares an Hmac result with the received value. Buffers use the default
 * big-endian order unless one is set explicitly.
 */
package com.talronor.cbeacon.internal;

import android.util.Log;

import com.talronor.cbeacon.IBeacon;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class ScanRecordReader {
	
	private static final String TAG = ScanRecordReader.class.getSimpleName();
	
	private static final byte SCAN_RESPONSE_START_POS = 30;
	private static final byte SCAN_RESPONSE_OFFSET_0x05 = 21;
	private static final byte SCAN_RESPONSE_MAX_SIZE = 31;
	
	/**
	 * Byte counts of the rebuilt signed payload for versions 1 and 2: four shorts plus a battery
	 * byte make 9, and five single bytes make 5.
	 */
	private static final byte SECURITY_CHALLENGE_0x01_SIZE = 9;
	private static final byte SECURITY_CHALLENGE_0x02_SIZE = 5;
	
	private static final byte CONT_TYPE_SIGNED_DATA = 0x13;
	private static final byte CONT_TYPE_SERVICE_DATA = 0x16;
	private static final byte CONT_TYPE_COMPLETE_LOCAL_NAME = 0x09;
	
	private static final int HMAC_KEY = 0xD516A279;

    /**
     * Reads one byte. If its high bit is set, the position is stepped back so the caller reads
     * that byte again as payload, and only the upper nibble is returned; otherwise the byte is
     * consumed and returned whole. Example: 0x9B gives 0x90 with the position unchanged, while
     * 0x05 gives 0x05 and advances by one.
     */
    private static int getVersion(ByteBuffer data) {
        int version = data.get() & 0xFF;
        if ((version & 0x80) == 0x80) {
        	((Buffer) data).position(data.position()-1);

            version = version & 0xF0;
        }
        return version;
    }
    
    public static Beacon addScanResponseDataToBeacon(Beacon beacon, byte[] decryptedData) {
    	// Copies the input into a new buffer, so the array passed in is not modified by parsing.
    	ByteBuffer data = ByteBuffer.allocate(decryptedData.length);
    	data.put(decryptedData);
    	((Buffer) data).rewind();
    	((Buffer) data).position(SCAN_RESPONSE_START_POS);

    	// The byte at SCAN_RESPONSE_START_POS is the first container's length, which counts its
    	// type byte and its payload.
    	int responseLength = data.get() & 0xFF;

    	while(responseLength > 0) {
    		// Stops once fewer than two bytes remain, because the type byte would then be the last
    		// byte or past the end.
    		if(!(data.position() < data.capacity()-1)) {
    			break;
    		}
    		// Offset of the length byte just read; it is used to jump past this container however
    		// much its parser consumed.
    		int containerPosition = data.position()-1;
    		byte containerType = data.get(); 
    		
    		switch(containerType) {
    		    case CONT_TYPE_SIGNED_DATA:
				    Log.v(TAG, "Container type: SIGNED_DATA Container position: "+String.valueOf(containerPosition)+" Container length: "+String.valueOf(responseLength));
				    beacon = parseSignedData(beacon, data);
				    break;
                case CONT_TYPE_SERVICE_DATA:
				    Log.v(TAG, "Container type: SERVICE_DATA Container position: "+String.valueOf(containerPosition)+" Container length: "+String.valueOf(responseLength));
				    beacon = parseServiceData(beacon, data);
				    break;
                case CONT_TYPE_COMPLETE_LOCAL_NAME:
				    Log.v(TAG, "Container type: COMPLETE_LOCAL_NAME Container position: "+String.valueOf(containerPosition)+" Container length: "+String.valueOf(responseLength));
				    break;
                default:
				    Log.w(TAG, "Invalid container type: "+String.valueOf(containerType));
            }
    		
    		((Buffer) data).position(containerPosition + responseLength + 1);
    		// The jump lands on the next container's length byte. Example: a length byte at 30
    		// with value 5 means the type is at 31, four payload bytes sit at 32 to 35, and the
    		// next length is at 36; a zero length ends the loop.
    		responseLength = data.get() & 0xFF;
    	}
    	return beacon;
    }
    
   	private static Beacon parseSignedData(Beacon beacon, ByteBuffer data) {
   		// Unlike service data, the version byte here is consumed whole even when its high bit is
   		// set.
   		int version = (data.get() & 0xFF);

   		boolean checkChallenge = false;
   		
   		Integer temperature = null;
   	    Integer battery = null;
   	    Integer accX = null;
   	    Integer accY = null;
   	    Integer accZ = null;
   	    Integer events = null;
   	    Integer securityChallenge = null;

   	    List<IBeacon.SUPPORTED_FEATURES> supportedFeatures = beacon.getSupportedFeatures();

   	    // Each version fixes the layout that follows. Version 1: a 4-byte challenge, four
   	    // big-endian shorts and one battery byte (13 bytes). Version 2: the challenge, then five
   	    // single bytes (9 bytes). Versions 3 and 4: a mask byte whose bits select the challenge
   	    // (0x01), temperature (0x02), three axis bytes (0x04), battery (0x08) and, in version 4
   	    // only, events (0x10), read in that order.
   	    switch(version) {
		    case 0x00: {
			    // Version 0 leaves the beacon's data and features untouched.
			    return beacon;
			}
		    case 0x01:	{
		        securityChallenge = data.getInt();
		        temperature = (int) data.getShort();
		    	accX = (int) data.getShort();
		    	accY = (int) data.getShort();
		    	accZ = (int) data.getShort();
		    					
		    	battery = (int) data.get();
		    	checkChallenge = true;
		    	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.TEMPERATURE);
		    	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.ACCELEROMETER);
		    	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.BATTERY_LEVEL);
		    }
			break;
		    case 0x02: {
		        securityChallenge = data.getInt();
		    	temperature = (int) data.get();
		    	accX = (int) data.get();
		    	accY = (int) data.get();
		    	accZ = (int) data.get();
		    					
		    	battery = (int) data.get();
		    	checkChallenge = true;
		    	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.TEMPERATURE);
		    	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.ACCELEROMETER);
		    	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.BATTERY_LEVEL);
		    }
			break;
			//Signed Sensor data
		    case 0x03: {
		    	// Example: mask 0x0B reads a challenge, one temperature byte and one battery byte,
		    	// and adds TEMPERATURE and BATTERY_LEVEL.
		    	int mask = (data.get() & 0xFF);
		    	supportedFeatures = beacon.getSupportedFeatures();
		    	if((mask & 0x01) == 0x01) {
		            securityChallenge = data.getInt();
		    	    checkChallenge = true;
		    	}

		    	if((mask & 0x02) == 0x02) {
		    		temperature = (int) data.get();
		    		supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.TEMPERATURE);
		    	}
		    	if((mask & 0x04) == 0x04) {
		    		accX = (int) data.get();
		    		accY = (int) data.get();
		    		accZ = (int) data.get();
		    		supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.ACCELEROMETER);
		    	}
		    	if((mask & 0x08) == 0x08) {
		    		battery = (int) data.get();
		    		supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.BATTERY_LEVEL);
		    	}
		    }
			break;
			//Signed Sensor data v2
		    case 0x04: {
		    	int mask = (data.get() & 0xFF);
		    	supportedFeatures = beacon.getSupportedFeatures();
		    	if((mask & 0x01) == 0x01) {
		    		securityChallenge = data.getInt();
		    		checkChallenge = true;
		    	}
		    	if((mask & 0x02) == 0x02) {
		    		temperature = (int) data.get();
		    		supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.TEMPERATURE);
		    	}
		    	if((mask & 0x04) == 0x04) {
		    		accX = (int) data.get();
		    		accY = (int) data.get();
		    		accZ = (int) data.get();
		    		supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.ACCELEROMETER);
		    	}
		    	if((mask & 0x08) == 0x08) {
		    		battery = (int) data.get();
		    		supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.BATTERY_LEVEL);
		    	}
		    	if((mask & 0x10) == 0x10) {
		    		events = (int) data.get();
		    		supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.ACC_EVENTS);
		    	}
		    }
			break;
			default: {
				Log.w(TAG, "Unsupported signed data version "+String.valueOf(version));
			    return beacon;
		    }
   	    }
   		// DISABLED when no challenge was read; otherwise PASSED or FAILED as checkChallenge
   		// decides.
   		BeaconData.SECURITY_CHALLENGE resultChallenge = BeaconData.SECURITY_CHALLENGE.DISABLED;
   		if(checkChallenge) {
   			boolean result = checkChallenge(version, securityChallenge, temperature, accX, accY, accZ, battery, events);
   			if(result == true) {
   				resultChallenge = BeaconData.SECURITY_CHALLENGE.PASSED;
   			}
   			else {
   				resultChallenge = BeaconData.SECURITY_CHALLENGE.FAILED;
   			}
   		}
   		// Null when a version 3 or 4 mask omits bit 0x01.
   		beacon.setSecurityChallenge(securityChallenge);
   		// Replaces any earlier BeaconData; fields that the version or mask did not supply are
   		// null.
   		BeaconData bdata = new BeaconData(resultChallenge, temperature, battery, accX, accY, accZ, events);
   		
   		beacon.setBeaconData(bdata);
   		
        return beacon;
    }
   	
   	private static Beacon parseServiceData(Beacon beacon, ByteBuffer data) {
   		int version = getVersion(data);
	    Integer temperature = null;
  	    Integer battery = null;
  	    Integer accX = null;
  	    Integer accY = null;
  	    Integer accZ = null;
  	    Integer events = null;
  	    List<IBeacon.SUPPORTED_FEATURES> supportedFeatures = beacon.getSupportedFeatures();
		switch(version) {
		    //Secured Advertising
		    case 0x80: {
		    	beacon.setSecured(true);

		    	// Because getVersion stepped back, the 28 bytes copied start with the version byte
		    	// itself.
		    	byte[] encodedData = new byte[28];
		    	data.get(encodedData, 0, 28);
		    	beacon.setSecureData(encodedData);
		    }
		    break;
		    //Advertising 0x05
		    case 0x05: {
		    	((Buffer) data).position(data.position()+SCAN_RESPONSE_OFFSET_0x05);
		    	// The mask sits SCAN_RESPONSE_OFFSET_0x05 bytes after the version byte. Bit 0x01
		    	// is not used here, and the challenge state is always DISABLED.
		    	int mask = (data.get() & 0xFF);

		    	if((mask & 0x02) == 0x02) {
		    		temperature = (int) data.get();
		    		supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.TEMPERATURE);
		    	}
		    	if((mask & 0x04) == 0x04) {
		    		accX = (int) data.get();
		    		accY = (int) data.get();
		    		accZ = (int) data.get();
		    		supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.ACCELEROMETER);
		    	}
		    	if((mask & 0x08) == 0x08) {
		    		battery = (int) data.get();
		    		supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.BATTERY_LEVEL);
		    	}
		    	if((mask & 0x10) == 0x10) {
		    		events = (int) data.get();
		    		supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.ACC_EVENTS);
		    	}
		    }
		    break;
			default: {
				Log.w(TAG, "Unsupported service data version "+String.valueOf(version));
				return beacon;
		    }
		}
		BeaconData beaconData = new BeaconData(BeaconData.SECURITY_CHALLENGE.DISABLED, temperature, battery, accX, accY, accZ, events);
   		beacon.setBeaconData(beaconData);
   		
		return beacon;
   	}
   	
   	public static void parseDecryptedData(Beacon beacon, byte[] decryptedData) {
    	ByteBuffer data = ByteBuffer.allocate(decryptedData.length);
    	data.put(decryptedData);
    	((Buffer) data).rewind();

    	Integer annDataTemp = null;
  	    Integer annDataBatt = null;
  	    Integer annDataAccEvents = null;
  	    
   	    // Both accepted versions have the high bit set, so the position stays at 0 and the first
   	    // byte is read again as data.
   	    int version = getVersion(data);
   	    List<IBeacon.SUPPORTED_FEATURES> supportedFeatures = beacon.getSupportedFeatures();
   	    Log.v(TAG, "Decrypted data: "+Utils.byteToHexString(data.array()));
   	    switch(version) {
   	        case 0x90: {
   	        	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.TEMPERATURE);
   	        	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.ACC_EVENTS);
   	        	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.BATTERY_LEVEL);
   	        	// Temperature combines the low 3 bits of byte one with the high nibble of byte
   	        	// two. Example: bytes 0x95 and 0x3C give (5 << 5) + 0x30 = 208, and 208 >> 3 = 26.
   	        	int tempFromFirstByte = (data.get() & 0x07) << 5;
   	        	// the second and third bytes each carry bits of two values
   	        	byte secondByte = data.get();
   	        	int tempFromSecondByte = (secondByte & 0xF0);
		    	int rawTemp = tempFromFirstByte + tempFromSecondByte;
		    	annDataTemp = rawTemp >> 3;
		    	
		    	// Example continued with third byte 0xC8: (0x0C << 1) + 0x80 = 152, and 152 >> 7 =
		    	// 1 event.
		    	int eventsFromSecondByte = (secondByte & 0x0f) << 1;
		    	byte thirdByte = data.get();
		    	int eventsFromThirdByte = (thirdByte & 0x80);
		    	int rawEvents = eventsFromSecondByte + eventsFromThirdByte;
		    	annDataAccEvents = rawEvents >> 7;
		    	// With third byte 0xC8: 0x48 << 1 = 144.
		    	annDataBatt = (thirdByte & 0x7F) << 1;
   	        }
   	        break;
   	        case 0xa0: {
   	        	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.ACC_EVENTS);
   	        	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.TEMPERATURE);
   	        	supportedFeatures.add(IBeacon.SUPPORTED_FEATURES.BATTERY_LEVEL);
   	        	// The first byte is read again here, and its low 3 bits give the event count; the
   	        	// next two bytes are read as signed temperature and battery.
   	        	annDataAccEvents = data.get() & 0x07;
   	        	annDataTemp = (int) data.get();
   	        	annDataBatt = (int) data.get();
   	        }
   	        break;
   	        default: {
   	        	Log.w(TAG, "Unsupported decrypted data version "+String.valueOf(version));
   	        	return;
   	        }
   	    }
   	    // Decrypted data never carries axis values or a challenge.
   	    BeaconData bdata = new BeaconData(BeaconData.SECURITY_CHALLENGE.DISABLED, annDataTemp, annDataBatt, null, null, null, annDataAccEvents);
		beacon.setBeaconData(bdata);
    }
   	
   	/**
   	 * Rebuilds the signed payload in the order parseSignedData read it, minus the challenge
   	 * itself; version 3 leaves out events and version 4 includes them. Versions 1 and 2 unbox
   	 * every value, which parseSignedData always supplies for those versions.
   	 */
   	private static boolean checkChallenge(int type, Integer secureChallange, Integer temperature, Integer xAxis, 
   			Integer yAxis, Integer zAxis, Integer battery, Integer accEvents) {
   		boolean result = false;
   		
   		ByteBuffer data;
   		int dataSize = 0;
   		
   		switch(type) {
		    case 0x01: {
		    	data = ByteBuffer.allocate(SECURITY_CHALLENGE_0x01_SIZE);
		    	((Buffer) data).rewind();
		    	data.putShort((short) (int) temperature);
		    	data.putShort((short) (int) xAxis);
		    	data.putShort((short) (int) yAxis);
		    	data.putShort((short) (int) zAxis);
		    	
		    	data.put((byte)(int) battery);
		    	((Buffer) data).rewind();
		    	dataSize = SECURITY_CHALLENGE_0x01_SIZE;
		    }
		    break;
		    case 0x02: {
		    	data = ByteBuffer.allocate(SECURITY_CHALLENGE_0x02_SIZE);
		    	((Buffer) data).rewind();				    	
		    	data.put((byte)(int) temperature);
		    	data.put((byte)(int) xAxis);
		    	data.put((byte)(int) yAxis);
		    	data.put((byte)(int) zAxis);
		    	
		    	data.put((byte)(int) battery);
		    	((Buffer) data).rewind();
		    	dataSize = SECURITY_CHALLENGE_0x02_SIZE;
		    }
			break;
			//Signed Sensor data
		    case 0x03: {
		    	int size = 0;
		    	if(temperature != null) size +=1;
		    	// The axes count as one group, so xAxis stands for all three. Example:
		    	// temperature, axes and battery together give a size of 5.
		    	if(xAxis != null) size +=3;
		    	if(battery != null) size += 1;
		    	data = ByteBuffer.allocate(size);
		    	
		    	if(temperature != null) data.put((byte)(int) temperature);
		    	if(xAxis != null) {
		    		data.put((byte)(int) xAxis);
		    	    data.put((byte)(int) yAxis);
		    	    data.put((byte)(int) zAxis);
		    	}		    	
		    	
		    	if(battery != null) data.put((byte)(int) battery);
		    	dataSize = size;
		    }
			break;
		    case 0x04: {
		    	int size = 0;
		    	if(temperature != null) size +=1;
		    	if(xAxis != null) size +=3;
		    	if(battery != null) size += 1;
		    	if(accEvents != null) size +=1;
		    	data = ByteBuffer.allocate(size);
		    	if(temperature != null) data.put((byte)(int) temperature);
		    	if(xAxis != null) {
		    		data.put((byte)(int) xAxis);
		    	    data.put((byte)(int) yAxis);
		    	    data.put((byte)(int) zAxis);
		    	}
		    	if(battery != null) data.put((byte)(int) battery);
		    	if(accEvents != null) data.put((byte)(int) accEvents);
		    	
		    	dataSize = size;
		    }
			break;
			default: {
				return result;
		    }
		}
   		
   		// Each byte is widened with sign extension, so 0xF0 becomes -16 in tArray.
   		int[] tArray = new int[dataSize];
   		for(int i=0; i < dataSize; i++) {
   			tArray[i] = data.array()[i];
   		}

		int generatedMac = Hmac.CalculateSecurity(HMAC_KEY, tArray, tArray.length);
    	ByteBuffer wrapped = ByteBuffer.allocate(4).order( ByteOrder.LITTLE_ENDIAN); // big-endian by default

    	// The challenge bytes are written high byte first into a little-endian buffer, so getInt
    	// reads them reversed. Example: challenge 0x11223344 is written as 11 22 33 44 and read
    	// back as 0x44332211, and that value must equal generatedMac.
    	wrapped.put((byte)((secureChallange & 0xFF000000) >> 24));
    	wrapped.put((byte)((secureChallange & 0x00FF0000) >> 16));
    	wrapped.put((byte)((secureChallange & 0x0000FF00) >> 8));
    	wrapped.put((byte)(secureChallange & 0x000000FF));
    	((Buffer) wrapped).rewind();

		if (wrapped.getInt() == generatedMac) {
        	result = true;
        }
    	
   		return result;
   	}
}
