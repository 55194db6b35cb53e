package com.jl.pinpad;

import android.os.RemoteException;

/**
 * The terminal's PIN pad service, as com.zentator.app.Security calls it. On a terminal an app gets
 * one by binding that service; here RemotePinpad stands in for it.
 */
public interface IRemotePinpad {

    int storeTmk(byte[] key, int id, int dependId) throws RemoteException;

    int storeTmk(byte[] key, int id, int dependId, byte[] cv) throws RemoteException;

    int storePinWK(byte[] key, int id, int dependId) throws RemoteException;

    int storePinWK(byte[] key, int id, int dependId, byte[] cv) throws RemoteException;

    int storeTDK(byte[] key, int id, int dependId) throws RemoteException;

    int storeTDK(byte[] key, int id, int dependId, byte[] cv) throws RemoteException;

    int storeMacWK(byte[] key, int id, int dependId) throws RemoteException;

    int storeMacWK(byte[] key, int id, int dependId, byte[] cv) throws RemoteException;

    int desEncrypt(byte[] data, int id, byte[] out) throws RemoteException;

    int desDecrypt(byte[] data, int id, byte[] out) throws RemoteException;

    int CalculateMac(byte[] data, int id, int alg, byte[] mac) throws RemoteException;

    int InputPin(int timeoutS, int amount, String lenset, int id, String pan, int alg, byte[] pinblock)
            throws RemoteException;
}
