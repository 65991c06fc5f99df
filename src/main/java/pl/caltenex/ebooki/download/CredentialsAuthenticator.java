package pl.caltenex.ebooki.download;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * While installed as default, answers any authentication request with the owner's credentials.
 */
final class CredentialsAuthenticator extends Authenticator {
  final HttpsDownloader owner;
  
  CredentialsAuthenticator(HttpsDownloader owner) {
    this.owner = owner;
  }
  
  
  @Override
  public final PasswordAuthentication getPasswordAuthentication() {
    // Hands over the owner's stored char array.
    return (new PasswordAuthentication(owner.username, owner.password));
  }
}
