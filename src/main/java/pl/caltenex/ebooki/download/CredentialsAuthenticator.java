package pl.caltenex.ebooki.download;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * While installed as default, answers an authentication request from the owner's download host
 * with the owner's credentials, and no other.
 */
final class CredentialsAuthenticator extends Authenticator {
  final HttpsDownloader owner;
  
  CredentialsAuthenticator(HttpsDownloader owner) {
    this.owner = owner;
  }
  
  
  @Override
  public final PasswordAuthentication getPasswordAuthentication() {
    if (!owner.host.equalsIgnoreCase(getRequestingHost())) {
      return null;
    }
    // Hands over the owner's stored char array.
    return (new PasswordAuthentication(owner.username, owner.password));
  }
}
