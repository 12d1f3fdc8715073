/*
 * Declares two GET endpoints on the shared base URL, both filtered by folder and app id. One
 * returns a single named file's info as raw text; the other returns a JSON list parsed into
 * FileInfo objects.
 */
package talritra.superimpose.doubleexposure.photo.editing.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("api/file")
    Call<String> getFileInfo(@Query("folder") String folder, @Query("appId") int appId, @Query("name") String name);

    @GET("api/files")
    Call<List<FileInfo>> getFileInfo(@Query("folder") String folder, @Query("appId") int appId);
}
