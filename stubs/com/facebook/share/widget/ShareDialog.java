// Stand-in for the Facebook SDK (its served POMs do not resolve as they come): the share dialog; it
// posts what it is shown (kept in posts, so a run or a test sees it) and answers with the post id.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public static final List<ShareContent> posts = Collections.synchronizedList(new ArrayList<ShareContent>());

    public ShareDialog(Activity activity) {
        super(64207);
    }

    @Override
    protected void keep(ShareContent content) {
        posts.add(content);
    }

    @Override
    protected Sharer.Result toResult(String id) {
        return new Sharer.Result(id);
    }
}
