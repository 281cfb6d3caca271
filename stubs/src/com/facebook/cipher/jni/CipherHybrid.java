// A small working replacement for Conceal's native cipher (com.facebook.conceal): the key and a new IV come from the
// key chain, as in the library; the work is done with javax.crypto (EncryptHybrid, DecryptHybrid).
package com.facebook.cipher.jni;

import com.facebook.crypto.exception.KeyChainException;
import com.facebook.crypto.keychain.KeyChain;

import java.util.Arrays;

public class CipherHybrid {
    private final byte configId;
    private final KeyChain keyChain;

    public CipherHybrid(byte configId, KeyChain keyChain) {
        this.configId = configId;
        this.keyChain = keyChain;
    }

    public EncryptHybrid createEncrypt(byte[] entity, int offset, int length) throws KeyChainException {
        return new EncryptHybrid(keyChain.getCipherKey(), keyChain.getNewIV(), header(entity, offset, length));
    }

    public DecryptHybrid createDecrypt(byte[] entity, int offset, int length) throws KeyChainException {
        return new DecryptHybrid(keyChain.getCipherKey(), header(entity, offset, length));
    }

    /** The config id first, then the entity: both are bound into the tag. */
    private byte[] header(byte[] entity, int offset, int length) {
        byte[] bound = new byte[length + 1];
        bound[0] = configId;
        System.arraycopy(Arrays.copyOfRange(entity, offset, offset + length), 0, bound, 1, length);
        return bound;
    }
}
