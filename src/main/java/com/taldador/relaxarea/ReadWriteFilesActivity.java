/*
 * A helper bound to a Context that reads and writes one text file named relaxArea.txt. In the
 * app's internal storage, it appends lines, returns the whole file as one string, or deletes it.
 * On mounted external storage, it appends a fixed line under a relaxAreaData folder and logs that
 * file's words one by one. Errors are printed or logged and never thrown to the caller.
 */
package com.taldador.relaxarea;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Scanner;

public class ReadWriteFilesActivity {

    private Context context;
    private final String  FILENAME="relaxArea.txt";
    private final String DIR="relaxAreaData";

    /**
     * The Context is kept for openFileOutput, openFileInput and getFilesDir.
     */
    public ReadWriteFilesActivity(Context context) {
        this.context = context;
    }


    /*Internal Storage*/
    public void writeFileOnInternalStorage(String sBody){
        FileOutputStream outputStream =null;

        try{
            // MODE_APPEND creates the file on first use and otherwise adds to its end, so each
            // call adds sBody plus a line break.
            outputStream = context.openFileOutput(FILENAME, Context.MODE_APPEND);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // If the open failed, nothing is written and the caller is not told.
        if (outputStream != null){

            PrintStream printStream = new PrintStream(outputStream);
            printStream.println(sBody);
            printStream.close();
        }
    }

    public String readFileOnInternalStorage(){
        StringBuilder sb=new StringBuilder();
        FileInputStream outputStream =null;
        try{

            outputStream = context.openFileInput(FILENAME);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (outputStream != null){

            Scanner scanner = new Scanner(outputStream);
            // The whole file is one token, so the text comes back as stored, line breaks included.
            // A missing file gives "".
            scanner.useDelimiter("\\A");
            // With the whole-input delimiter this loop runs at most once; an empty file gives no
            // token and returns "".
            while (scanner.hasNext()){
                sb.append(scanner.next());
            }
            scanner.close();
        }
        return sb.toString();
    }

    public void deleteFileInternalStorage(){
        File dir = context.getFilesDir();
        File file = new File(dir, FILENAME);
        // The boolean result is ignored, so deleting a file that does not exist does nothing.
        file.delete();
    }


    /*External Storage*/
    public void writeFileExternalStorage(){
        if(Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)){

            // The path is the external storage root, then relaxAreaData, then relaxArea.txt;
            // missing folders are created first.
            File file = new File(Environment.getExternalStorageDirectory().toString()
                    + File.separator + DIR + File.separator + FILENAME);

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            PrintStream stream = null;
            try {
                stream = new PrintStream(new FileOutputStream(file, true));
                // Opening with append true means each call adds one more copy of this line.
                stream.println("abc def ghi jkl mno pqr stu vwx yz");
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally {
                if (stream != null){
                    stream.close();
                }
            }
        } else {
            Log.d("debug", " Save Error, SD card not exist. ");
        }
    }

    public void readFileExternalStorage(){
        if(Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)){
            // The folder is created even when only reading, so a missing file fails later in
            // FileInputStream and is caught below.
            File file = new File(Environment.getExternalStorageDirectory().toString()
                    + File.separator + DIR+ File.separator + FILENAME);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            Scanner stream = null;
            try {
                stream = new Scanner(new FileInputStream(file));
                // Scanner's default delimiter is whitespace, so the fixed line written above is
                // logged as nine separate words, from "abc" to "yz".
                while (stream.hasNext())
                {
                    Log.d("debug", " show the text : " + stream.next());
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally {
                if (stream != null){
                    stream.close();
                }
            }
        } else {
            Log.d("debug", " read error, SD card is not exist.");
        }
    }
}
