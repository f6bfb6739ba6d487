// Stand-in for the Facebook SDK (its served POMs do not resolve as they come): the game-request
// (invite) dialog; it sends the request it is shown (kept in requests) and answers with its id.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final List<GameRequestContent> requests = Collections.synchronizedList(new ArrayList<GameRequestContent>());

    public GameRequestDialog(Activity activity) {
        super(64210);
    }

    @Override
    protected void keep(GameRequestContent content) {
        requests.add(content);
    }

    @Override
    protected Result toResult(String id) {
        return new Result(id);
    }

    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
