/*
 * Supplies identifiers for the running device: a platform name read from the system properties,
 * and a device id. The device id is, in order of preference, a vendor IMEI property with an
 * "IMEI:" prefix, a value already saved in a record store, or a new "DAID:" value built from the
 * clock and a random number and then saved. Both results are kept in static fields, so later calls
 * return the same string without looking again.
 */
package unnamed;

import java.util.Random;

public final class DeviceId {

    /**
     * Holds the first id getImei produced; once it is set, no property or record store is read
     * again.
     */
    private static String imeiCache = null;
	public static String platform = null;
	public static boolean isEmulator = false;

    /**
	 * 获取平台名称
	 */
	public static String getPlatform(){
		String name = null;
		try{
			// A null property leaves platform null, so the next call reads the property again.
			if(platform == null){
				platform = System.getProperty("microedition.platform");
			}
			name = platform;
		}catch(Throwable ex){
			// On any throwable a still-unset platform becomes an empty string, so later calls
			// return it without retrying.
			if(platform == null){
				platform = "";
			}
			name = platform;
		}		
		return name;
	}
	
	public static String getImei(){
		if(imeiCache != null){
			return imeiCache;
		}
        final String[] imeiKeys = {"phone.imei",
                "phone.IMEI",
                "com.nokia.mid.imei",
                "com.nokia.mid.IMEI",
                "com.nokia.imei",
                "com.nokia.IMEI",
                "com.siemens.IMEI",
                "com.siemens.imei",
                "com.samsung.imei",
                "com.sonyericsson.imei",
                "com.sonyericsson.IMEI",
                "com.motorola.imei",
                "com.motorola.IMEI",
                "imei", "IMEI"};
        String imei = null;
        // Keys are tried in array order and the first one with a non-empty value wins.
        for(int i = 0;i < imeiKeys.length;i++){
            if(System.getProperty(imeiKeys[i]) != null && System.getProperty(imeiKeys[i]).length() > 0){
                imei = System.getProperty(imeiKeys[i]);
                return imeiCache = new StringBuffer("IMEI:").append(imei).toString();
            }
        }
        // No key had a value, so the stored or newly made id is cached instead.
        return imeiCache = fallbackId();
	}

    /**
     * Returns the stored id, or creates, stores and returns a new one from the clock and a random suffix.
     */
    private static String fallbackId(){
        String id = null;
        // Reusing the first saved record keeps the id made on an earlier run the same across runs.
        final String[] vals = UiResources.readRecords("");
        if(vals != null && vals.length > 0){
           id = vals[0];
        }
        System.out.println(new StringBuffer("id,id=").append(id).toString());
        if(id != null){
            return id;
        }

        String imei = new StringBuffer("DAID:").append(Long.toString(System.currentTimeMillis(), 16)).toString();
        System.out.println(new StringBuffer("imei,imei=").append(imei).toString());
        Random rnd = new Random();
        // nextInt(1000) gives 0 to 999, at most three hex digits, so the loop always left-pads to
        // four: 255 becomes "ff", then "00ff".
        String rint = Integer.toString(rnd.nextInt(1000), 16);
        int count = rint.length();
        if(rint.length() < 4){
            for(int i = 0;i < 4-count;i++){
                rint = new StringBuffer("0").append(rint).toString();
            }
        }
        imei = new StringBuffer(imei).append(rint).toString();
        // Uppercases the hex digits from the clock and the suffix, so "00ff" becomes "00FF"; the
        // prefix is already uppercase.
        imei = imei.toUpperCase();
        // Saved so that a later fallbackId call, even after a restart, returns this value from the
        // store.
        UiResources.writeRecords("", new String[]{imei});
        return imei;
    }

}
