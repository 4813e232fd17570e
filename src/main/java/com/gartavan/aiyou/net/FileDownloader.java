/*
 * Downloads a URL to local storage in two stages: the response body is written into the Temp file
 * area, then moved into the directory of the requested file type. downLoadFile drives the flow,
 * using getInputStreamFromUrl for the HTTP stream and writeToSDCard for the copy. It reports
 * through the callback with code 2 on failure and code 1 after a successful move. downLoadFile is
 * synchronized, so calls on one instance run one at a time and share the url field.
 * checkDownloadLocal separately tests whether a URL's file already exists locally.
 */
package com.gartavan.aiyou.net;

import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader {

    private URL url = null;

    public synchronized void downLoadFile( final String urlStr, final FileManager.FileType saveFileType, final String saveFileName, final FastCallBack fastCallBack ) {
        InputStream inputStream = null;
        try {
            inputStream = getInputStreamFromUrl( urlStr );
            // Always writes into Temp whatever saveFileType is, so an unfinished file never sits
            // at the final path. A null stream from a failed connection makes the copy throw, and
            // the catch below turns that into code 2.
            File resultFile = writeToSDCard( inputStream, FileManager.FileType.Temp, saveFileName );
            if ( null == resultFile ) {
                if ( null != fastCallBack ) {
                    fastCallBack.callback( 2, urlStr );
                }
                return;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            if ( null != fastCallBack ) {
                fastCallBack.callback( 2, urlStr );
            }
            return;
        } finally {
            if ( null != inputStream ) {
                try {
                    inputStream.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }

        // 更新至外部存储空间
        String sourcePath = FileManager.getInitModelFullDir( FileManager.FileType.Temp, saveFileName );
        String desPath = FileManager.getInitModelFullDir( saveFileType, saveFileName );
        // Code 1 is sent only when the move succeeds; a failed move sends no callback at all.
        boolean isMove = FileManager.MoveFile( sourcePath, desPath, true );
        if ( isMove ) {
            if ( null != fastCallBack ) {
                fastCallBack.callback( 1, urlStr );
            }
        }
    }

    /**
     * Copies the stream in 1024-byte chunks. An IOException is logged and null is returned.
     */
    public File writeToSDCard( InputStream inputStream, FileManager.FileType saveFileType, String saveFileName ) {
        File file = null;
        OutputStream output = null;
        file = FileManager.createFileByName( saveFileType, saveFileName );
        try {
            output = new FileOutputStream( file );
            byte buffer[] = new byte[1024];
            int len;
            while ( ( len = inputStream.read( buffer ) ) != -1 ) {
                output.write( buffer, 0, len );
            }
            output.flush();
        } catch ( IOException e ) {
            e.printStackTrace();
            // Null tells downLoadFile that the copy failed, and it then reports code 2.
            file = null;
        } finally {
            if ( null != output ) {
                try {
                    output.close();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * 根据URL得到输入流
     *
     * @param urlStr
     * @return
     */
    public InputStream getInputStreamFromUrl( String urlStr ) {
        InputStream inputStream = null;
        try {
            // Writes the shared url field, which downLoadFile's synchronization keeps from being
            // overwritten by a concurrent download on the same instance.
            url = new URL( urlStr );
            HttpURLConnection urlConn = ( HttpURLConnection ) url.openConnection();
            // A malformed URL or connection error is only logged, and null is returned instead of
            // an exception.
            inputStream = urlConn.getInputStream();
        } catch ( MalformedURLException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * 检查网络资源在本地是否存在
     *
     * @param resourceUrl
     * @return
     */
    public static boolean checkDownloadLocal( String resourceUrl, FileManager.FileType fileType ) {
        boolean isDownLoadLocal = false;
        // An empty URL counts as not downloaded, without touching storage.
        if (!StringUtils.stringEmpty( resourceUrl )) {
            // 检测本地是否有该文件
            String signFileName = NetworkUtils.getNetUrlNameBy( resourceUrl );
            isDownLoadLocal = FileManager.checkFileIsExists( fileType, signFileName );
        }
        return isDownLoadLocal;
    }

}
