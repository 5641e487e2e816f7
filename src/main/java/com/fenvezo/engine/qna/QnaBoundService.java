/*
 * Bound service whose only job is to hand each client binding a new QnaBinder built on this
 * service's context.
 */
package com.fenvezo.engine.qna;

import com.fenvezo.engine.binders.TemBinder;
import com.fenvezo.engine.binders.TemBoundService;

public class QnaBoundService extends TemBoundService {

    @Override
    public TemBinder<?, ?> getBinder() {
        return new QnaBinder(this);
    }

}
