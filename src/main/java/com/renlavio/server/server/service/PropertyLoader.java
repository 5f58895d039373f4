/*
 * Holds properties loaded from the file named by the PROPS system property and reloads that file
 * every second on a background thread, so lookups see the latest successful load with $WORK_HOME
 * expanded.
 */
package com.renlavio.server.server.service;

import java.io.FileInputStream;
import java.util.Date;
import java.util.Properties;

public class PropertyLoader extends Thread
{
    /**
     * Loading at class initialization also starts the reload thread, since loader is still null at
     * that point.
     */
    private static Properties props = load(); 
    private static PropertyLoader loader;

    public PropertyLoader() {}

    public static String getProp(String key, String sub) {
        // For key a and sub b the lookup key is a.b.
        return get(key + "." + sub);
    }
    public static String get(String key) {
        return get(key, null);
    }
    public static String get(String key, String dflt)
    {       
        // Null until some load has succeeded.
        if (props == null) return null;
        // $WORK_HOME is replaced as plain text, and only when WORK_HOME is set.
        String value = props.getProperty(key, dflt);
        // Reached only for a missing key with no default, because getProperty already returns a
        // given default; the result is then null.
        if (value == null) {
            value = dflt;
            System.err.println("Not Defined : [" + key + "]");
        }
        else if (System.getProperty("WORK_HOME") != null) value = value.replace("$WORK_HOME", System.getProperty("WORK_HOME"));

        return value;
    }

    public synchronized static Properties load() 
    { 
        String propFile = System.getProperty("PROPS"); 
        // A null PROPS or an unreadable file is only logged, and the previously loaded set stays
        // in use.
        try (FileInputStream in = new FileInputStream(propFile)) { 
            Properties p = new Properties(); 
            p.load(in); 
            props=p; 
        } 
        catch (Exception e) { 
            Log(e); 
        } 
        if (loader==null) { 
            loader=new PropertyLoader(); 
            loader.start(); 
        } 
        return props; 
    }

    private synchronized static void Log(Object oLog)
    {
        if(oLog instanceof Exception){
            System.out.println(new Date());
            ((Exception)oLog).printStackTrace();
        }else
            System.out.println(new Date()+(String)oLog);
    }

    // reloads the property file every second
    @Override
    public void run()
    {
        // The loop never ends; a failed reload is logged and tried again a second later.
        while (true) { 
            try { 
                Thread.sleep(1000); 
                load();
            } catch (Exception e) { 
                Log(e); 
            } 
        } 
    }
}
