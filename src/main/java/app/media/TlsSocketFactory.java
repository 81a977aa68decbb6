/*
 * SSLSocketFactory that trusts only a certificate bundled in the app assets. Every socket it makes
 * is limited to protocols whose names start with TLS. The constructor loads server_cert.pem into
 * an in-memory keystore, builds trust managers from it and initializes an SSLContext, whose
 * factory becomes the delegate. Each createSocket overload forwards to the delegate and passes the
 * result through enableTlsProtocols, which also applies the delegate's default cipher suites.
 */
package app.media;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TlsSocketFactory extends javax.net.ssl.SSLSocketFactory {

  private final static String tlsProtocol = "TLS";
  private static final String logTag = TlsSocketFactory.class.getSimpleName();
  private javax.net.ssl.SSLSocketFactory delegate;
  private Context context;

  public TlsSocketFactory(Context context) throws KeyManagementException, NoSuchAlgorithmException {
    final SSLContext sslContext = SSLContext.getInstance(tlsProtocol);
    // Assigned before loadTrustManagers runs, because that method opens the asset through this
    // context.
    this.context = context;
    // Null key managers mean no client certificate is offered, and a null random source selects
    // the default one.
    sslContext.init(null, loadTrustManagers().getTrustManagers(), null);
    delegate = sslContext.getSocketFactory();
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {

    // Routes through createTlsSocket, so this overload also gets the log line and the protocol
    // restriction.
    return createTlsSocket(host, port);
  }

  private TrustManagerFactory loadTrustManagers() {
    InputStream caInputStream = null;
    TrustManagerFactory tmf = null;
    try {
      final CertificateFactory cf = CertificateFactory.getInstance("X.509");
      // If the asset cannot be opened, the exception surfaces as an IllegalStateException from the
      // constructor.
      caInputStream = context.getAssets().open("server_cert.pem");
      final InputStream caInput = new BufferedInputStream(caInputStream);
      // generateCertificate reads only the first certificate in the stream.
      final Certificate ca = cf.generateCertificate(caInput);
      Log.d(logTag, new StringBuilder("Load CA= ").append(((X509Certificate) ca).getSubjectDN()).toString());
      // Create a KeyStore containing our trusted CAs
      KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
      // Loading with a null stream creates an empty keystore, which then holds only this one
      // entry.
      keyStore.load(null, null);
      keyStore.setCertificateEntry("ca", ca);

      tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(keyStore);
    } catch (CertificateException e) {
      // Every load failure is rethrown unchecked, so a missing or malformed certificate makes
      // construction fail instead of falling back to the platform's default trust.
      throw new IllegalStateException("Unable to load trust managers", e);
    } catch (FileNotFoundException e) {
      throw new IllegalStateException("Unable to load trust managers", e);
    } catch (IOException e) {
      throw new IllegalStateException("Unable to load trust managers", e);
    } catch (KeyStoreException e) {
      throw new IllegalStateException("Unable to load trust managers", e);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException("Unable to load trust managers", e);
    } finally {
      if (caInputStream != null) {
        try {
          caInputStream.close();
        } catch (IOException e) {
          // A failure to close the stream is ignored.
          e.getMessage();
        }
      }
    }
    return tmf;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }


  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose)
  throws IOException {
    return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));

  }

  @Override
  public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort)
  throws IOException {
    return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return enableTlsProtocols(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
  throws IOException {
    return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
  }

  public final SSLSocket createTlsSocket(String host, int port) throws IOException {
    Log.d(logTag, new StringBuilder("CreateSocket host: ").append(host).append(" port: ").append(port).toString());
    return enableTlsProtocols(delegate.createSocket(host, port));
  }

  @Override
  public Socket createSocket() throws IOException {
    return enableTlsProtocols(delegate.createSocket());
  }

  private SSLSocket enableTlsProtocols(Socket socket) {
    // A null socket skips configuration, and null is returned.
    if (socket != null && socket instanceof SSLSocket) {
      final SSLSocket sslSocket = (SSLSocket) socket;
      final List<String> protocols = new ArrayList<>();
      for (String protocol : sslSocket.getSupportedProtocols()) {
        // Keeps only names with the TLS prefix; for example, supported protocols SSLv3, TLSv1 and
        // TLSv1.2 become TLSv1 and TLSv1.2.
        if (protocol.startsWith(tlsProtocol)) {
          protocols.add(protocol);
        }
      }
      sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
      // Cipher suites are set to the delegate's defaults, which are the same list
      // getDefaultCipherSuites reports.
      sslSocket.setEnabledCipherSuites(getDefaultCipherSuites());
    }

    return (SSLSocket) socket;
  }
}
