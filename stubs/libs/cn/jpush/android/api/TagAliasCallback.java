// Stand-in for the JPush push SDK (a push service, not rebuilt): the callback of
// JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
