package com.health.client.common.engine;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * HTTPS socket factory that trusts the certificates of the given key store (with the usual host
 * name checks). Built by HttpCommand.initCustomSSLSocketFactory, which nothing calls.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

    public CustomSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
    }
}
