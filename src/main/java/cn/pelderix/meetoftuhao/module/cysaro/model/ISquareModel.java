/*
 * Declares a square-feed model contract in which every method has a default: the three list
 * getters return a new empty list, the server-load and destroy methods do nothing, and getIsMore
 * reports false. An implementor overrides only what it supports.
 */
package cn.pelderix.meetoftuhao.module.cysaro.model;

import com.cysaro.host.utils.HotBean;

import java.util.ArrayList;

public interface ISquareModel {
    //获取热门数据
    public default ArrayList<HotBean> getHotListData() {
        return new ArrayList<>();
    }
    //获取最新数据
   public default ArrayList<HotBean>  getNewestListData()  {
       return new ArrayList<>();
   }
    //获取关注数据
    public default ArrayList<HotBean> getFollowListData() {
        return new ArrayList<>();
    }

    //销毁model
    public default void destroyModel() {
    }
    //从服务器加载关注数据
    public default void getFollowDataForServer(int page) {
    }
    //从服务器加载数据
    public default void getHotDataFromServer(int page) {
    }
    //是否还有更多数据
    public default boolean getIsMore() {
        return false;
    }
    //从服务器加载数据
    public default void getNewestDataListFromServer(int page) {
    }
}
