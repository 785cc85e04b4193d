/*
 * Declares four photo endpoints as annotated GET methods, each pairing a relative path with one
 * named field, and each returning the raw HttpResult.
 */
package com.netease.pangu.tysite.userinfo.service;

import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.lib.network.annotation.Field;
import com.netease.pangu.tysite.lib.network.annotation.GET;

public interface UserInfoService {

    @GET("/photo/getPhotos")
    HttpResult getPhotos(@Field("playerId") String userId);

    @GET("/photo/addPhoto")
    HttpResult uploadUserPhoto(@Field("id") String photoId);

    @GET("/photo/setAvatar")
    HttpResult setAvatar(@Field("id") String photoId);

    @GET("/photo/deletePhoto")
    HttpResult deletePhoto(@Field("id") String photoId);

}
