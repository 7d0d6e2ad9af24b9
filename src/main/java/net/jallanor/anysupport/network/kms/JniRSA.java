/*
 * Loads the native "crypt" library and wraps native RSA key generation, encryption and decryption.
 * initRSAKey fills the public and private key strings, which start empty and are exposed through
 * the getters and setters.
 */
package net.jallanor.anysupport.network.kms;

import java.util.StringTokenizer;

import net.jallanor.anysupport.util.AnySupportLog;

public class JniRSA {
    static {
        System.loadLibrary("crypt");
    }
    private String pubkey      = "";
    private String prikey      = "";

    private static final String TAG = "JniRSA";

    public String getPubkey() {
        return pubkey;
    }

    public void setPubkey(String pubkey) {
        this.pubkey = pubkey;
    }

    public String getPrikey() {
        return prikey;
    }

    public void setPrikey(String prikey) {
        this.prikey = prikey;
    }

    // RSA 키 생성
    public native String RSAKeyGenerater(int keySize);

    // RSA 암호화 함수
    public native String RSAEncrypt(String plainText, String publicKey);

    // RSA 복호화 함수
    public native String RSADecrypt(String cipherText, String privateKey);

    // RSA 키 세팅
    public void initRSAKey(){
        try{
            // Generates a 1024-bit pair as one string. StringTokenizer treats each '#' as a
            // delimiter, so the first token becomes the public key and the second the private key.
            // A missing token throws, and the exception is only logged.
            String rsaKey = RSAKeyGenerater(1024);
            StringTokenizer st = new StringTokenizer(rsaKey, "##");
            setPubkey(st.nextToken());
            setPrikey(st.nextToken());
        }catch (Exception e){
            AnySupportLog.e(TAG, e.toString());
        }
    }
}
