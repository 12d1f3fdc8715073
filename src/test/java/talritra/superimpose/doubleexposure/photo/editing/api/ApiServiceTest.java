/*
 * Calls ApiService, built by ApiClient, against a DownloadServer on port 8089 serving
 * stubs/server/files, and checks the bodies it answers for one file and for a pack's list.
 */
package talritra.superimpose.doubleexposure.photo.editing.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.List;

import stubserver.DownloadServer;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private HttpServer server;
    private ApiService service;

    @Before
    public void setUp() throws IOException {
        try {
            server = DownloadServer.start(8089, new File("stubs/server/files"));
        } catch (BindException e) {
            // A server already running on the port serves the same files.
        }
        ApiClient.init(RuntimeEnvironment.getApplication());
        service = ApiClient.getDWIClient().create(ApiService.class);
    }

    @After
    public void tearDown() {
        // server stays null when another process already held the port, so only a server this test
        // started is stopped.
        if (server != null)
            server.stop(0);
    }

    @Test
    public void fileCallAnswersTheUrlOfAPresentFile() throws IOException {
        // The URL is built from the request's Host header, so it names the address the client
        // used.
        assertEquals("http://127.0.0.1:8089/files/blend/blend_2.png", service.getFileInfo("blend", 52, "blend_2.png").execute().body());
    }

    @Test
    public void fileCallAnswersDataNotFoundForAMissingFile() throws IOException {
        // A missing file is not an HTTP error: the body is the text Data Not found.
        assertEquals("Data Not found", service.getFileInfo("blend", 52, "blend_5.png").execute().body());
    }

    @Test
    public void filesCallListsEveryFileOfAPack() throws IOException {
        List<FileInfo> files = service.getFileInfo("Love", 52).execute().body();

        // Files come sorted by name, so index 0 is Love_1 and index 5 is Love_6.
        assertEquals(6, files.size());
        assertEquals("Love_1.png", files.get(0).getImageName());
        assertEquals("http://127.0.0.1:8089/files/Love/Love_6.png", files.get(5).getImageUrl());
    }
}
