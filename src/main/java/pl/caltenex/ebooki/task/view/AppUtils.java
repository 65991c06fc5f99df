/*
 * Static helpers that the task views use to reach ebook package content and show it. resolvePath
 * joins a relative path onto the base path set by setBasePath, collapses ".." segments and
 * flattens the result into one asset name, and the bitmap loaders pass that name to EbookPackage.
 * Image and color strings may end in a ";alpha" suffix, which is split off and turned into an
 * opacity. Other helpers unpack a bundled bookshelf file into app storage, copy package assets
 * into the cache directory so media can play from a file, and wrap logging, analytics screen hits
 * and asset fonts.
 */
package pl.caltenex.ebooki.task.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import pl.caltenex.ebooki.BookSource;
import pl.caltenex.ebooki.BookUtils;
import pl.caltenex.ebooki.EbookPackage;
import pl.caltenex.ebooki.MBookApplication;
import pl.caltenex.ebooki.NinePatchChunk;
import pl.caltenex.ebooki.TextRange;

public final class AppUtils {

    public static boolean debugLogging = true;

    /**
     * Prefix that resolvePath puts before each path. It stays empty until setBasePath is called,
     * so paths resolve from the package root until then.
     */
    private static String basePath = "";


    public static void setBasePath(String basePath) {
        AppUtils.basePath = basePath;
        logDebug("Utils base path set to: " + basePath);
    }

    /**
     * Builds the flattened asset name for path. Example: with base "book/task1/" and path
     * "../img/a.png", the segments book, task1, .., img, a.png leave book, img, a.png on the
     * stack. These are joined as "book/img/a.png" and returned as "book_img_a.png".
     */
    public static String resolvePath(String path) throws IOException {
        try {

            String fullPath = basePath + path;

            // The tokenizer skips empty segments from leading or doubled slashes.
            StringTokenizer tokenizer = new StringTokenizer(fullPath,"/");
            Stack stack = new Stack();

            while(tokenizer.hasMoreElements()){
                String dir = tokenizer.nextToken();
                if(dir.compareTo("..") == 0){
                    // A ".." with nothing left to pop throws EmptyStackException, which the catch
                    // below turns into an IOException.
                    stack.pop();
                }else{
                    stack.push(dir);
                }
            }

            StringBuffer buffer = new StringBuffer();
            for(int i = 0; i < stack.size(); i++){
                buffer.append((String)stack.elementAt(i));
                if(i < stack.size() - 1){
                    buffer.append("/");
                }
            }
            String resolvedPath = buffer.toString();

            // Every separator becomes an underscore, and callers pass this flat name to
            // EbookPackage.readAsset.
            resolvedPath = resolvedPath.replaceAll("/", "_");

            logDebug("Path Resolver input path: " + path);
            logDebug("Path Resolver output path: " + resolvedPath);

            return resolvedPath;

        } catch (Exception e) {
            // Every failure, including the empty-stack case, is rethrown with both the base path
            // and the input path.
            e.printStackTrace();
            throw new IOException("Path Resolver exception, base path:" + basePath + " path:" + path);
        }
    }

    public static void copyAssetFile(Context context, String fileName, String fileSource, String targetPackage, String fileTarget) throws IOException {

        // A missing source fails here, before any rename is attempted.
        BookSource source = new BookSource(context, fileName, targetPackage);
        if(!source.exists()){
            throw new IOException("File " + fileName + " doesn't exist!");
        }
        source.rename(fileSource, fileTarget);
    }

    /**
     * Errors are printed and swallowed, so a missing or undeletable bundle does not affect the
     * caller.
     */
    public static void deleteRemoteBookShelfFile(Context context){
        try {
            File file = new File(context.getFilesDir(), "remote_bookshelf.bin");
            if(file.exists()){
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits remote_bookshelf.bin into separate private files. The file holds an int entry count,
     * then a UTF name and two ints for each entry, then the entries' bytes back to back. Only last
     * is used, as the byte length. The data is read in sequence, so the table order must match the
     * data order.
     */
    public static void unpackRemoteBookShelfFile(Context context) throws IOException {

        File file = new File(context.getFilesDir().getAbsolutePath(), "remote_bookshelf.bin");

        logDebug("unpackRemoteBookShelfFile " + file.getAbsolutePath());

        FileInputStream is = new FileInputStream(file);
        DataInputStream dis = new DataInputStream(is);
        try {

        int count = dis.readInt();

        logDebug("unpackRemoteBookShelfFile num entries " + count);

        Vector<TextRange> entries = new Vector<TextRange>();

        for(int i = 0; i < count; i++){

            TextRange textRange = new TextRange();

            textRange.text = dis.readUTF();
            textRange.first = dis.readInt();
            textRange.last = dis.readInt();

            entries.add(textRange);
            logDebug("unpackRemoteBookShelfFile entry" + textRange.text + "  size " + textRange.last + " start " + textRange.first);
        }

        // write all entries to their files buffer by buffer
        byte[] buffer = new byte[1024];
        int currentFileSize;
        int read;
        for(TextRange entry : entries){

            logDebug("unpackRemoteBookShelfFile writing files entry" + entry.text + "  size " + entry.last + " start " + entry.first);
            file = new File(context.getFilesDir(), entry.text);
            logDebug("unpackRemoteBookShelfFile file" + file.getAbsolutePath() + "  size " + file.length());
            if(file.exists()){
                logDebug("unpackRemoteBookShelfFile file exists!");
                file.delete();
            }

            // openFileOutput writes into the same files dir as the File above, so the deletion and
            // the new file refer to the same path.
            FileOutputStream outputStream = context.openFileOutput(entry.text, Context.MODE_PRIVATE);
            try {
            logDebug("unpackRemoteBookShelfFile FileOutputStream " + outputStream + "  " + context.getFilesDir() + entry.text);
            currentFileSize = entry.last;
            // Each read asks for at most the bytes still owed, so the next entry's data is never
            // consumed. Example: last = 2500 gives reads of 1024, 1024 and 452, and then the loop
            // breaks at 0. If the stream ends early, read returns -1 and the file is left short.
            while((read = dis.read(buffer, 0, Math.min(buffer.length, currentFileSize))) != -1){
                outputStream.write(buffer, 0, read);
                currentFileSize = currentFileSize - read;

                logDebug("unpackRemoteBookShelfFile written:" + read + "  size " + currentFileSize);
                if(currentFileSize == 0 ){
                    break;
                }
            }

            } finally {
                outputStream.close();
            }

            logDebug("unpackRemoteBookShelfFile file written" + file.getAbsolutePath() + "  size " + file.length());
        }
        } finally {
            is.close();
        }
        logDebug("Utils:unpackRemoteBookShelfFile end");



    }

    public static boolean deletePublication(Context context,  String fileName){
        // Deletes through a BookSource built without a target package and returns its result.
        return new BookSource(context, fileName).delete();
    }

    public static boolean deleteFromCache(Context context, String fileName){
        File file = new File(context.getCacheDir(), fileName);
        return file.delete();
    }

    /**
     * Returns a file: Uri for fileName in the cache dir. When the file is missing, it is first
     * copied out of the ebook package. chmod 755 makes the file readable by other processes. The
     * chmod process is waited for before returning.
     */
    public static Uri getCachedFileUri(Context context, String fileName) throws IOException {

        logDebug("copyAssetToCache " + fileName);
        logDebug("getFilePathFromCache " + fileName);

        String filePath = null;
        File cacheDir = context.getCacheDir();

        File file = new File(cacheDir, fileName);
        if(file.exists()){
            filePath = file.getAbsolutePath();
            logDebug("getFilePathFromCache exists " + file.getAbsolutePath() + "  size:" + file.length());
        }   else{
            logDebug("getFilePathFromCache not found!! " + file.getAbsolutePath());
        }

        if(filePath != null){
            File cachedFile = new File(filePath);
            // A zero-length cached file is not reused; control falls through and the asset is
            // copied over it again.
            if(cachedFile.exists() && cachedFile.length() > 0){
                logDebug("copyAssetToCache exists " + filePath);
                String[] cmd = {"chmod", "755", context.getCacheDir() + "/" + fileName};
                runCommand(cmd);
                return Uri.fromFile(cachedFile);
            }
        }

        logDebug("copyAssetToCache before creation of input stream ");
        // The asset is opened before the output file is created, so a missing asset throws without
        // leaving an empty file in the cache.
        InputStream in = EbookPackage.getInstance().openAsset(fileName);

        File cacheDirectory = context.getCacheDir();
        File createdFile = new File(cacheDirectory, fileName);
        logDebug("copyAssetToCache created " + createdFile.getAbsolutePath());

        try {
            FileOutputStream fos = new FileOutputStream(createdFile);
            try {
                // Copies in 16 KB chunks. The nested finally blocks close the output and then the
                // input, even when a write fails.
                byte[] buff = new byte[1024 * 16];
                int read = 0;
                while ((read = in.read(buff)) != -1) {
                    fos.write(buff, 0, read);
                }
            } finally {
                fos.close();
            }
        } finally {
            in.close();
        }
        logDebug("copyAssetToCache created " + createdFile.getAbsolutePath() + "  size:" + createdFile.length());

        String[] cmd = {"chmod", "755", context.getCacheDir() + "/" + fileName};
        runCommand(cmd);

        return Uri.fromFile(createdFile);
    }

    /**
     * Blocks until the command exits, without checking its exit status. An interrupt ends the wait
     * early but restores the thread's interrupt flag, and the process is destroyed in every case.
     */
    private static void runCommand(String[] cmd) throws IOException {
        Process process = Runtime.getRuntime().exec(cmd);
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            process.destroy();
        }
    }

    /**
     * Works like getCachedFileUri but returns a descriptor. An existing cache file is opened
     * whatever its length; otherwise the asset is copied into the cache first. No chmod is run.
     */
    public static FileDescriptor getCachedFileDescriptor(Context context, String fileName) throws IOException {

        File cacheDir = context.getCacheDir();

        File file = new File(cacheDir, fileName);
        FileDescriptor fileDescriptor = null;
        if(file.exists()){
            fileDescriptor = new FileInputStream(file).getFD();
        }

        if(fileDescriptor == null){
            InputStream in = EbookPackage.getInstance().openAsset(fileName);
            File cacheDirectory = context.getCacheDir();
            File createdFile = new File(cacheDirectory, fileName);
            FileOutputStream fos = new FileOutputStream(createdFile);
            byte[] buff = new byte[1024 * 16];
            int read = 0;
            while ((read = in.read(buff)) != -1) {
                fos.write(buff, 0, read);
            }
            in.close();
            fos.close();
            fileDescriptor = new FileInputStream(createdFile).getFD();
        }

        return fileDescriptor;
    }

    /**
     * Decodes an image asset as ARGB_8888. Example: "img/a.png;0.5" gives alpha 127 << 24, so
     * setAlpha receives 127, and the bytes are read from resolvePath("img/a.png").
     */
    public static BitmapDrawable getBitmapDrawableFromAsset(String source, Context context) throws IOException {

        logDebug("getBitmapDrawableFromAsset: name:" + source + "  context resolver name:" + resolvePath(source));
        int alpha = decodeAlphaFromColor(source);
        source = stripColorAlpha(source);

        byte[] data = EbookPackage.getInstance().readAsset(resolvePath(source));
        logDebug("getBitmapDrawableFromAsset: datalength:" + data.length);

        Bitmap bitmap = BookUtils.decodeBitmapArgb8888(data);
        logDebug("getBitmapDrawableFromAsset: bitmap:" + bitmap);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // The unsigned shift takes the top byte, so the default 0xFF000000 gives 255 rather than a
        // negative number.
        drawable.setAlpha(alpha >>> 24);
        return drawable;
    }

    /**
     * Uses a smaller pixel format. ARGB_4444 keeps an alpha channel and RGB_565 has none, so
     * transparent areas survive only when argb4444 is true.
     */
    public static BitmapDrawable getBitmapDrawableFromAssetMode(String source, Context context, boolean argb4444) throws IOException {

        logDebug("getBitmapDrawableFromAsset: name:" + source + "  context resolver name:" + resolvePath(source));
        int alpha = decodeAlphaFromColor(source);
        source = stripColorAlpha(source);

        byte[] data = EbookPackage.getInstance().readAsset(resolvePath(source));
        logDebug("getBitmapDrawableFromAsset: datalength:" + data.length);

        Bitmap bitmap;
        if(argb4444){
            bitmap = BookUtils.decodeBitmapArgb4444(data);
        }  else{
            bitmap = BookUtils.decodeBitmapRgb565(data);
        }

        logDebug("getBitmapDrawableFromAsset: bitmap:" + bitmap);
        if(bitmap != null){
            logDebug("getBitmapDrawableFromAsset: bitmap w:" + bitmap.getWidth() + "  h " + bitmap.getHeight());
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setAlpha(alpha >>> 24);
        return drawable;
    }

    /**
     * Unlike the bitmap loaders, this passes source to readAsset without resolving it and without
     * ";alpha" handling. The chunk comes from the decoded bitmap, and NinePatchChunk.parse
     * supplies the drawable's padding.
     */
    public static NinePatchDrawable getNinePatchDrawableFromAsset(String source, Context context) throws IOException {
        logDebug("get9PatchDrawableFromAsset: name:" + source + "  context resolver name:" + source);
        byte[] data = EbookPackage.getInstance().readAsset(source);
        logDebug("get9PatchDrawableFromAsset: datalength:" + data.length);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        byte[] raw = bitmap.getNinePatchChunk();
        boolean yes = NinePatch.isNinePatchChunk(raw);
        NinePatchChunk chunks = NinePatchChunk.parse(raw);
        logDebug("get9PatchDrawableFromAsset:isNinePatchChunk:" + yes);
        NinePatchDrawable drawable = new NinePatchDrawable(context.getResources(), bitmap, raw, chunks.padding,  null);
        logDebug("get9PatchDrawableFromAsset: bitmap:" + bitmap);
        return drawable;
    }

    /**
     * Accepts 1, 3, 6 or 8 hex digits, with an optional "#" or "0x" prefix and ";alpha" suffix.
     * Example: "#ff8000;0.5" becomes "ff8000" with alpha (int)(0.5*255) = 127, which is
     * 0x7F000000, and the result is 0x7FFF8000.
     */
    public static int parseColor(String source) {

        logDebug("will try to parse integer: " + source);
        if(source.startsWith("#")){
            source = source.substring(1);
        }
        if(source.startsWith("0x")){
            source = source.substring(2);
        }

        int alpha = decodeAlphaFromColor(source);
        source = stripColorAlpha(source);

        int r = 0;
        int g = 0;
        int b = 0;
        logDebug("will try to parse integer before switch: " + source);
        switch (source.length()) {
            /** HEX A **/
            case 8:
                // Eight digits carry their own alpha byte, which replaces any ";alpha" value.
                alpha = Integer.parseInt(source.substring(0, 2), 16) << 24;
                r = Integer.parseInt(source.substring(2, 4), 16);
                g = Integer.parseInt(source.substring(4, 6), 16);
                b = Integer.parseInt(source.substring(6, 8), 16);
                break;
            /** HEX */
            case 6:
                r = Integer.parseInt(source.substring(0, 2), 16);
                g = Integer.parseInt(source.substring(2, 4), 16);
                b = Integer.parseInt(source.substring(4, 6), 16);
                break;
            /** short HEX */
            case 3:
                r = Integer.parseInt(source.substring(0, 1), 16);
                g = Integer.parseInt(source.substring(1, 2), 16);
                b = Integer.parseInt(source.substring(2, 3), 16);
                // Each digit is doubled into a byte: "f80" gives r = 15 + 240 = 255, g = 8 + 128 =
                // 136 and b = 0.
                r = r + r * 16;
                g = g + g * 16;
                b = b + b * 16;
                break;
            // A single digit gives a gray: "a" expands to 0xAA for r, g and b.
            case 1:
                r = Integer.parseInt(source.substring(0, 1), 16);
                r = r + r * 16;
                g = r;
                b = r;
                break;
            // Every other length, including an empty string, is rejected here. Non-hex digits make
            // parseInt throw NumberFormatException instead.
            default:
                throw new IllegalArgumentException("Invalid color: " + source);
        }

        int colorValue =  ((r << 16) | alpha) | ((g << 8) |b);

        return colorValue;
    }

    /**
     * Returns the alpha already shifted into the top byte. Text after the first ";" is read as a
     * fraction, so ";0.25" gives (int)63.75 = 63, which is 0x3F000000. With no ";", or with an
     * unparsable value, the result is opaque 0xFF000000.
     */
    private static int decodeAlphaFromColor(String source){
        int alpha = 0xFF000000;
        try{
            String alphaString = "1.0";
            if(source.indexOf(";") >= 0){
                alphaString = source.substring(source.indexOf(";") + 1);
            }

            double alphaDouble = Double.parseDouble(alphaString);
            alpha = (int)(alphaDouble * 255);
            logDebug("decodeHtmlColorString alphaString " + alphaString + " alpha value int " +  alpha );
            alpha = alpha << 24;
        }catch(Exception e){
            e.printStackTrace();
        }

        return alpha;
    }

    /**
     * Drops everything from the first ";", so "a.png;0.5" becomes "a.png".
     */
    private static String stripColorAlpha(String source){
        if(source.indexOf(";") >= 0){
            return source.substring(0, source.indexOf(";"));
        }
        return source;
    }

    public static void logDebug(String message) {
        if (debugLogging) {
            Log.d("TASK", message);
        }
    }


    /**
     * Sends the screen view to each MBookApplication tracker that is set; a null tracker is
     * skipped.
     */
    public static void sendScreenName(String name){
        if(MBookApplication.tracker != null){
            MBookApplication.tracker.setScreenName(name);
            MBookApplication.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        if(MBookApplication.debugTracker != null){
            MBookApplication.debugTracker.setScreenName(name);
            MBookApplication.debugTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * The view's tag names a font file in the app's own assets: the tag "Serif" loads
     * "fonts/Serif.ttf". A view with no tag keeps its current typeface.
     */
    public static void setFontFromTag(EditText editText){
        Object fontName = editText.getTag();
        if(fontName != null){
            String fontPath = String.format("fonts/%s.ttf", fontName.toString());
            Typeface newFont = Typeface.createFromAsset(editText.getContext().getAssets(), fontPath);
            editText.setTypeface(newFont);
        }
    }
}
