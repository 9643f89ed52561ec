/*
 * Running totals of bytes, files and directories, filled in by ScanTask.
 */
package com.quadatia.bobbinmanager.files;

public class FileStats
{
    public Long totalSize = new Long(0);
    public Long fileCount = new Long(0);
    public Long dirCount  = new Long(0);
}
