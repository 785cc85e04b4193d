/*
 * Fetches the video-list endpoint and turns its data into a FollowVideoInfo. getFollowVideosInfo
 * builds a client from ComicInterface on each call, runs the GET and parses the data field of the
 * result.
 */
package com.netease.pangu.tysite.comic.service;

import com.netease.pangu.tysite.comic.model.FollowVideoInfo;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.lib.network.NetworkClient;
import com.netease.pangu.tysite.lib.network.annotation.GET;

public class ComicService {

    private static ComicService mInstance;
    

    /**
     * Lazily creates one shared instance. The check and the assignment are not synchronized, so
     * concurrent first calls can each build an instance.
     */
    public static ComicService getInstance() {
        if(mInstance == null) {
            mInstance = new ComicService();
        }
        return mInstance;
    }
    
    public FollowVideoInfo getFollowVideosInfo() {
        ComicInterface comicInterface = NetworkClient
                .create(ComicInterface.class);
        HttpResult result = comicInterface.getFollowVideosInfo();
        // A null HttpResult gives null, and the parser also returns null for empty or unparseable
        // data.
        return result == null ? null : FollowVideoInfo.parse(result.data);
    }
    
    interface ComicInterface {

        @GET("/appHomePage/getDongHuaList.json")
        public HttpResult getFollowVideosInfo();
    }
}
