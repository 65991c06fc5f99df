/*
 * Downloads one HTTPS URL on its own thread, which the constructor starts, and answers a
 * basic-auth challenge from the URL's host through a process-wide Authenticator. run connects and
 * follows at most one redirect. It streams the body into the listener's output stream in 512 KiB
 * reads, hashing it with MD5 and reporting progress after each read, then passes the uppercase hex
 * digest to onComplete. Failures and stop requests end in onError.
 */
package pl.caltenex.ebooki.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;

import pl.caltenex.ebooki.BookUtils;

public final class HttpsDownloader implements Runnable {
  private volatile boolean running = true;
  Thread thread;
  
  private String url;
  /**
   * Set by run from the URL and read by CredentialsAuthenticator to decide whether to answer a
   * challenge.
   */
  String host;
  String username;
  char[] password;
  private DownloadListener listener;

  
  
  
  public HttpsDownloader(String url, String username, String password, DownloadListener listener) {
    this.url = url;
    this.username = username;
    this.password = new char[password.length()];
    
    for (int i = 0; i < this.password.length; i++) {
      this.password[i] = password.charAt(i);
    }
    
    this.listener = listener;
    
    // Started only after every field is assigned, so run sees the URL, credentials and listener.
    thread = new Thread(this);
    thread.start();
  }

  
  
  
  @Override
  public final void run() {
    OutputStream out = null;
    InputStream in = null;
    
    // The default Authenticator is process-wide. It replaces any other one, answers only the
    // download's own host and is removed when the download ends.
    Authenticator.setDefault(new CredentialsAuthenticator(this));
    
    try {
      System.setProperty("http.keepAlive", "false");
      URL downloadurl = new URL(url);
      host = downloadurl.getHost();
      BookUtils.log("URL:" + downloadurl.toString());
      HttpURLConnection httpcon = (HttpsURLConnection) downloadurl.openConnection();
      // Static, so it turns off automatic redirects for connections created later anywhere in the
      // process; the switch below follows one redirect by hand.
      HttpsURLConnection.setFollowRedirects(false);
      httpcon.setRequestMethod("GET");
      httpcon.setDoOutput(false);
      httpcon.setDoInput(true);
      httpcon.connect();
      MessageDigest md = MessageDigest.getInstance("MD5");
      
      int serverresponsecode = httpcon.getResponseCode();
      switch (serverresponsecode) {
        // Follow a single redirect manually
        case HttpURLConnection.HTTP_MOVED_PERM:
        case HttpURLConnection.HTTP_SEE_OTHER:
        case HttpURLConnection.HTTP_MOVED_TEMP:
        case 307:
          // A relative Location is resolved against the original URL by the two-argument URL
          // constructor.
          String newurl = httpcon.getHeaderField("Location");
          httpcon.disconnect();
          httpcon = (HttpURLConnection) new URL(downloadurl, newurl).openConnection();
          httpcon.setRequestMethod("GET");
          httpcon.setDoOutput(false);
          httpcon.setDoInput(true);
          httpcon.connect();
          break;
        case HttpsURLConnection.HTTP_OK:
          break;
        case 404:
          throw new IOException("The element you are trying to download doesn't exist!");
        default:
          throw new IOException("Invalid server response: HTTP" + httpcon.getResponseCode());
      }
      
      out = listener.openOutputStream();
      in = new DigestInputStream(httpcon.getInputStream(), md);
      // getContentLength gives -1 when the server sends no length, and that value is passed to
      // onProgress as the total.
      int totalsize = httpcon.getContentLength();
      BookUtils.log("TOTAL SIZE: " + totalsize);
      int len1 = 0;
      byte[] buffer = new byte[1024 * 512];
      int total = 0;
      while ((len1 = in.read(buffer)) >= 0) {
        BookUtils.log("red packet: " + len1);
        out.write(buffer, 0, len1);
        total += len1;
        listener.onProgress(total, totalsize);
        // Checked after each write, so a stop request takes effect only once the current read
        // returns.
        if (!running) {
          throw new Exception("User abort!");
        }
      }
      BookUtils.log("Download finished?: " + total);
      byte[] digest = md.digest();
      BigInteger bigInt = new BigInteger(1, digest);
      // Width is twice the digest length, 32 hex digits for MD5, zero-padded so leading zero bytes
      // keep their digits.
      String sum = String.format("%0" + (digest.length << 1) + "X", bigInt);
      listener.onComplete(sum);
    } catch (MalformedURLException e) {
      e.printStackTrace();
      this.listener.onError("Malformed url! " + e.getMessage());
    } catch (IOException e) {
      e.printStackTrace();
      this.listener.onError("IOException! " + e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      this.listener.onError("Exception! " + e.getMessage());
    } finally {
      // Clears the process-wide Authenticator whether or not the download succeeded; each close is
      // tried separately so a null or failing stream does not skip the other.
      Authenticator.setDefault(null);
      try {
        out.close();
      } catch (Exception e) {
      }
      try {
        in.close();
      } catch (Exception e) {
      }
    }
  }
  
  public final void stop() {
    try {
      if (thread != null) {
        running = false;
        thread.interrupt();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
}
