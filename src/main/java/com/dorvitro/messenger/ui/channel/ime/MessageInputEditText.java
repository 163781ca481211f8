/*
 * An edit text pushes true onto a PublishSubject on every selection change and exposes it
 * read-only. Being a PublishSubject, it gives subscribers only the changes that happen after they
 * subscribe.
 */
package com.dorvitro.messenger.ui.channel.ime;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class MessageInputEditText extends AppCompatEditText {

    private final PublishSubject<Boolean> selectionSubject = PublishSubject.create();

    public MessageInputEditText(Context context) {
        super(context);
    }

    public MessageInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(final int selStart, final int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // may run from the super constructor, before the field is set
        if (selectionSubject != null) {
            selectionSubject.onNext(true);
        }
    }

    /**
     * hide() wraps the subject, so callers can subscribe but cannot push values into it.
     */
    public Observable<Boolean> getSelectionChangePublishSubject() {
        return selectionSubject.hide();
    }
}
