/*
 * Reads channel values packed into the installed APK's file names. Each method opens the APK as a
 * zip and finds the first entry whose name starts with a given META-INF prefix. It returns the
 * text after the first underscore, or a fixed default when no entry is found, reading fails, or
 * the name has no underscore.
 */
package branotia.mobile.game.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkChannelReader {
    /**
     * Returns the suffix of the first META-INF/cychannel entry, or "0" when there is none.
     */
    public static String getChannel(Context context) {
        ZipFile zipfile = null;
        String filePath="";
        String channelTag = "";
        filePath = context.getApplicationInfo().sourceDir;  //源程序路径
        try {
            zipfile = new ZipFile(filePath);  //关联源文件
            Enumeration<?> entries = zipfile.entries();
            while(entries.hasMoreElements()){
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                if (name.startsWith("META-INF/cychannel")){
                    channelTag = name;
                    break;
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        }finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // "META-INF/cychannel_1001" splits into two parts and gives "1001";
        // "META-INF/cychannel_a_b" gives "a_b" because only the first part is cut off; an empty
        // tag splits to one part and falls to "0".
        String[] temps = channelTag.split("_");
        if (temps!=null && temps.length>=2)
            return channelTag.substring(temps[0].length()+1);
        return "0";
    }

    /**
     * Same scan as getChannel with the META-INF/pf prefix. A prefix match also accepts longer
     * names such as "META-INF/pfx_1".
     */
    public static String getPfValue(Context context) {
        ZipFile zipfile = null;
        String filePath="";
        String channelTag = "";
        filePath = context.getApplicationInfo().sourceDir;  //源程序路径
        try {
            zipfile = new ZipFile(filePath);  //关联源文件
            Enumeration<?> entries = zipfile.entries();
            while(entries.hasMoreElements()){
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                if (name.startsWith("META-INF/pf")){
                    channelTag = name;
                    break;
                }
            }
        } catch(IOException e) {
            e.printStackTrace();
        }finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An IOException leaves the tag empty, so the fixed default below is returned.
        String[] temps = channelTag.split("_");
        if (temps!=null && temps.length>=2)
            return channelTag.substring(temps[0].length()+1);
        return "examplecn61v";
    }

}
