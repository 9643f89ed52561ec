/*
 * Mutable progress state shared between CopyTask's worker and the transfer dialog.
 */
package com.quadatia.bobbinmanager.files;

public class TransferProgress
{
    public long  totalBytes;
    public long  elapsedMillis;
    public float bytesPerSecond;
    public float fraction;
}
