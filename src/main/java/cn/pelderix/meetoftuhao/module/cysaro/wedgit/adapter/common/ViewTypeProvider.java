/*
 * Lets an item report which row layout index TypedListAdapter inflates for it.
 */
package cn.pelderix.meetoftuhao.module.cysaro.wedgit.adapter.common;

public interface ViewTypeProvider {

    public int getViewType();
}
