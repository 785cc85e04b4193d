/*
 * Wraps the comment backend's HTTP endpoints: posting comments and answers, reporting, deleting,
 * voting, and reading comment, hot, answer and message lists. Every method builds a string
 * parameter map that includes the current login cookie under "tycredidential", checks network
 * availability through the system context, and sends a GET with HttpUpDownUtil.httpGetTY. Read
 * methods then decode the JSON text in result.data into model objects or tuples. Null is the usual
 * failure signal: no network, no response, a non-success resCode on read methods, or any parse
 * exception.
 */
package com.netease.pangu.tysite.comment.service;

import com.netease.pangu.tysite.SystemContext;
import com.netease.pangu.tysite.base.tuple.FourTuple;
import com.netease.pangu.tysite.base.tuple.ThreeTuple;
import com.netease.pangu.tysite.base.tuple.Tuple;
import com.netease.pangu.tysite.base.tuple.TwoTuple;
import com.netease.pangu.tysite.comment.model.AnswerComment;
import com.netease.pangu.tysite.comment.model.Comment;
import com.netease.pangu.tysite.comment.model.CommentMessage;
import com.netease.pangu.tysite.comment.model.CommentSummary;
import com.netease.pangu.tysite.common.model.HttpResult;
import com.netease.pangu.tysite.constant.Constants;
import com.netease.pangu.tysite.login.model.LoginInfo;
import com.netease.pangu.tysite.utils.HttpUpDownUtil;
import com.netease.pangu.tysite.utils.JSONUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentService {
    /**
     * Lazily created on the first getInstance call and then reused; the class keeps no other
     * state, so every method depends only on its arguments, the login info and the network.
     */
    private static CommentService mInstance;

    /**
     * Returns the shared instance, constructing it only when mInstance is still null.
     */
    public static CommentService getInstance(){
        if(mInstance == null){
            mInstance = new CommentService();
        }
        return mInstance;
    }

    //评论
    public ThreeTuple<HttpResult,Comment,Integer> addComment(int type, String value, String toUrs, String content){
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("value", value);
        params.put("toUrs", toUrs);
        params.put("content", content);
        // The "" + prefix turns a null cookie into the string "null" rather than putting a null
        // value into the map; the same pattern is used in every method below.
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult result = null;
        // When the network is unavailable the request is skipped, result stays null, and the
        // method returns null exactly as if the request had failed.
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/addComment.json", params);
        }
        // The two failure shapes differ: null means no response at all, while a tuple carrying the
        // result with null comment and point means the server answered with a non-success resCode,
        // so callers can read its code.
        if(result == null){
            return null;
        }else if(result.resCode != Constants.RES_CODE_SUCC){
            return Tuple.tuple(result,null,null);
        }
        try {
            JSONObject jo = new JSONObject(result.data);
            // optInt falls back to 0 when "point" is absent or not numeric, but getJSONObject
            // throws if "appComment" is missing, which ends at the null return below even though
            // the server reported success.
            int point = jo.optInt("point", 0);
            Comment comment = JSONUtils.decodeJsonToObject(Comment.class,jo.getJSONObject("appComment"));
            return Tuple.tuple(result,comment,point);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //回答
    public ThreeTuple<HttpResult,AnswerComment,Integer> addAnswer(long answerId, long commentId, String toUrs, String content){
        // Mirrors addComment: the answer is tied to both answerId and commentId, and the decoded
        // object comes from the "answerComment" key instead of "appComment".
        Map<String, String> params = new HashMap<>();
        params.put("answerId", "" + answerId);
        params.put("commentId", "" + commentId);
        params.put("toUrs", toUrs);
        params.put("content", content);
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/addAnswer.json", params);
        }
        // Same three outcomes as addComment: null without a response, (result, null, null) on a
        // non-success code, or (result, answerComment, point) on success.
        if(result == null){
            return null;
        }else if(result.resCode != Constants.RES_CODE_SUCC){
            return Tuple.tuple(result,null,null);
        }
        try {
            JSONObject jo = new JSONObject(result.data);
            // A missing "point" gives 0; a missing "answerComment" object throws and leads to the
            // null return at the end.
            int point = jo.optInt("point", 0);
            AnswerComment answerComment = JSONUtils.decodeJsonToObject(AnswerComment.class,jo.getJSONObject("answerComment"));
            return Tuple.tuple(result,answerComment,point);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    //举报
    public HttpResult tip(int type, long id){
        // The type and id pair selects what is reported; both are sent as decimal strings.
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("id", "" + id);
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/tip.json", params);
        }
        // The raw result is returned without inspecting resCode, so callers must check it
        // themselves; null only means no network or no response.
        return result;
    }

    //删除
    public HttpResult delete(int type, long id){
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("id", "" + id);
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        // Like tip, delete passes the server's answer back unchecked, leaving success detection to
        // the caller.
        HttpResult  result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/delete.json", params);
        }
        return result;
    }

    //点赞
    public HttpResult voteComment(long commentId){
        Map<String, String> params = new HashMap<>();
        params.put("commentId", "" + commentId);
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult  result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/voteComment.json", params);
        }
        // Returns the unchecked result; a vote the server rejects still comes back as a non-null
        // HttpResult.
        return result;
    }

    //获取最新评论列表
    public CommentSummary getCommentList(int type, String value, int limit, int offset){
        // limit and offset page through the list; they are sent as given, with no range checks
        // here.
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("value", value);
        params.put("limit", "" + limit);
        params.put("offset", "" + offset);
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/getAppCommentList.json", params);
        }
        // No response and a non-success code both collapse to null, so callers cannot tell them
        // apart.
        if(result == null || result.resCode != Constants.RES_CODE_SUCC){
            return null;
        }
        CommentSummary retCommentSummary = null;
        try {
            // The whole data object is decoded into CommentSummary rather than a nested key; a
            // decode exception leaves the null initial value to be returned.
            retCommentSummary = JSONUtils.decodeJsonToObject(CommentSummary.class,new JSONObject(result.data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retCommentSummary;
    }
    
    /**
     * Same parameters as getCommentList but a different endpoint, and the result is a plain list
     * read from the "dataList" array instead of a summary object.
     */
    public List<Comment> getHotCommentList(int type, String value, int limit, int offset){
    	Map<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("value", value);
        params.put("limit", "" + limit);
        params.put("offset", "" + offset);
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());
        
        HttpResult result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/getHotAppCommentList.json", params);
        }
        if(result == null || result.resCode != Constants.RES_CODE_SUCC){
            return null;
        }
        List<Comment> list = null;
        try {
            JSONObject jObject = new JSONObject(result.data);
            // getJSONArray throws if "dataList" is missing, so the caller gets null rather than an
            // empty list.
            list = JSONUtils.decodeJsonToList(Comment.class, jObject.getJSONArray("dataList"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    
    //获取回答列表
    public TwoTuple<Comment,List<AnswerComment>>  getAnswerList(long commentId, int limit, int offset){
        Map<String, String> params = new HashMap<>();
        params.put("commentId", "" + commentId);
        params.put("limit", "" + limit);
        params.put("offset", "" + offset);
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/getAnswerCommentList.json", params);
        }
        if(result == null || result.resCode != Constants.RES_CODE_SUCC){
            return null;
        }

        // Stays null unless both the parent comment and the answer list decode, so there is never
        // a partial result.
        TwoTuple<Comment,List<AnswerComment>> TwoTuple = null;
        try {
            JSONObject jo = new JSONObject(result.data);
            Comment comment = JSONUtils.decodeJsonToObject(Comment.class,jo.getJSONObject("appComment"));
            // The answers come from "answerCommentList"; the first page is selected by the limit
            // and offset sent above.
            List<AnswerComment> list = JSONUtils.decodeJsonToList(AnswerComment.class,jo.getJSONArray("answerCommentList"));
            TwoTuple = Tuple.tuple(comment,list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TwoTuple;
    }

    //获取和我有关的消息
    public List<CommentMessage> getMessageCommentList(int limit, int offset){
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + limit);
        params.put("offset", "" + offset);
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult  result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/getMessageCommentList.json", params);
        }
        // A failed or rejected request returns null before any parsing is attempted.
        if(result == null || result.resCode != Constants.RES_CODE_SUCC){
            return null;
        }
        List<CommentMessage> list = null;
        try {
            JSONObject jo = new JSONObject(result.data);
            // Message entries are read from the "dataList" array; if it is missing the exception
            // is printed and null is returned.
            list = JSONUtils.decodeJsonToList(CommentMessage.class, jo.getJSONArray("dataList"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    //获取评论列表及指定评论所在的offset
    public TwoTuple<Integer,List<Comment>> getAndLocateCommentList(long commentId){
        Map<String, String> params = new HashMap<>();
        // Only the target comment id is sent; no limit or offset is passed, so the page chosen is
        // whatever the server returns for that comment.
        params.put("commentId", "" + commentId);
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/getAndLocateCommentList.json", params);
        }
        if(result == null || result.resCode != Constants.RES_CODE_SUCC){
            return null;
        }
        TwoTuple<Integer,List<Comment>> tuple = null;
        try {
            JSONObject jo = new JSONObject(result.data);
            // getInt makes "offset" required, unlike the optional "point" in the add methods; for
            // example offset 20 with three comments gives the tuple (20, list of three).
            int firstOffset = jo.getInt("offset");
            List<Comment> list = JSONUtils.decodeJsonToList(Comment.class,jo.getJSONArray("appCommentList"));
            tuple = Tuple.tuple(firstOffset,list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tuple;
    }
    
    //获取回答列表并定位到指定回答及其所在位置
    public FourTuple<Integer,Integer,Comment,List<AnswerComment>> getAndLocateAnswerList(long answerId){
        Map<String, String> params = new HashMap<>();
        params.put("answerId", "" + answerId);
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/getAndLocateAnswerList.json", params);
        }
        if(result == null || result.resCode != Constants.RES_CODE_SUCC){
            return null;
        }
        FourTuple<Integer,Integer,Comment,List<AnswerComment>> tuple = null;
        try {
            JSONObject jo = new JSONObject(result.data);
            // Both offsets are required integers; a missing key throws and the whole tuple stays
            // null.
            int firstOffset = jo.getInt("firstOffset");
            int innerOffset = jo.getInt("innerOffset");
            Comment comment = JSONUtils.decodeJsonToObject(Comment.class,jo.getJSONObject("appComment"));
            List<AnswerComment> list = JSONUtils.decodeJsonToList(AnswerComment.class,jo.getJSONArray("answerCommentList"));
            // The tuple order is (firstOffset, innerOffset, comment, list), so callers must read
            // the two integers by position rather than by name.
            tuple = Tuple.tuple(firstOffset, innerOffset, comment, list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tuple;
    }

    //获取第一条消息的评论信息
    public CommentMessage getFirstMessageComment(){
        Map<String, String> params = new HashMap<>();
        // The cookie is the only parameter, so the result depends only on the logged-in account.
        params.put("tycredidential", "" + LoginInfo.getInstance().getUrsCookie());

        HttpResult result = null;
        if (HttpUpDownUtil.isNetworkAvailable(SystemContext.getInstance().getContext())) {
            result = HttpUpDownUtil.httpGetTY("https://hd.comments.example/appComment/getFirstMessageComment.json", params);
        }
        if(result == null || result.resCode != Constants.RES_CODE_SUCC){
            return null;
        }
        CommentMessage commentMessage = null;
        try {
            JSONObject jo = new JSONObject(result.data);
            // The object is taken from the "messageComment" key; if it is absent the exception is
            // printed and null is returned, just as on a network failure.
            commentMessage = JSONUtils.decodeJsonToObject(CommentMessage.class,jo.getJSONObject("messageComment"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentMessage;
    }
}
