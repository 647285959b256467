/*
 * Builds a rough file fingerprint by summing up to three blocks of eigenSize bytes as unsigned
 * values: the start of the file, a block beginning at its middle, and its end. The sum is returned
 * as a string, together with the file length, in an EigenvalueResponseData. Blocks the file is too
 * short for stay zero. Read errors are logged rather than thrown, so a partial sum can come back.
 */
package com.zenrivio.droidkit.util;

import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.response.common.EigenvalueResponseData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CalculateEigenvalue
{
	private static final String TAG = CalculateEigenvalue.class.getName();
	
    public static EigenvalueResponseData calculate(String file, int eigenSize)
    {
        FileInputStream fis = null;

        byte[] first = null;
        byte[] second = null;
        byte[] third = null;
        int sum = 0;

        long fileSize = 0;
        try
        {
            // The arrays start zero-filled. A negative eigenSize throws here, and the outer catch
            // rethrows it.
            first = new byte[eigenSize];
            second = new byte[eigenSize];
            third = new byte[eigenSize];
            
            try//catch is just for file stream.  can't be ignored
            {
                fis = new FileInputStream(file);
                // The length is read only after the stream opens, so a missing file leaves both
                // the size and the sum at 0.
                fileSize = new File(file).length();
                long index = fileSize / 2;

                if (fileSize >= eigenSize)
                {
                    fis.read(first, 0, eigenSize);
                }
                else
                {
                    // For a file shorter than eigenSize, the whole file goes into the first block
                    // and the rest of it stays zero.
                    fis.read(first, 0, (int) fileSize);
                }

                if (fileSize >= (eigenSize * 2))
                {
                    // After the first block the position is eigenSize, so skipping index -
                    // eigenSize puts the second block at the middle of the file.
                    fis.skip(index - eigenSize);
                    fis.read(second, 0, eigenSize);
                }

                if (fileSize >= (eigenSize * 3))
                {
                    // This skip puts the third block at the end. For a 101-byte file with
                    // eigenSize 10, index is 50. Bytes 0-9 and 50-59 are read, then 50 - 20 + 1 =
                    // 31 bytes are skipped, so bytes 91-100 are read.
                    if ((fileSize % 2) == 1)
                    {
                        fis.skip(index - (eigenSize * 2) + 1);
                    }
                    else
                    {
                        fis.skip(index - (eigenSize * 2));
                    }

                    fis.read(third, 0, eigenSize);
                }
            }
            catch (Exception ex)
            {
            	LogMessagerUtil.logDebug(TAG, "calculate eigenvalue ex:" + ex.getMessage());
            }
            finally
            {
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }

            for (int i = 0; i < eigenSize; i++)
            {
                // Masking with 0xFF makes each byte unsigned, so a byte of -1 adds 255.
                sum += first[i] & 0xFF;
            }

            for (int i = 0; i < eigenSize; i++)
            {
                sum += second[i] & 0xFF;
            }

            for (int i = 0; i < eigenSize; i++)
            {
                sum += third[i] & 0xFF;
            }
            EigenvalueResponseData eigenvalueData = new EigenvalueResponseData();
            eigenvalueData.setEigenvalue(String.valueOf(sum));
            eigenvalueData.setSize(fileSize);
            return eigenvalueData;
        }
        catch (Exception e)
        {
            throw e;
        }
    }
}
