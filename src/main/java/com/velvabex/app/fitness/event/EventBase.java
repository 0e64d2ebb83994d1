/*
 * Base for events, holding an optional Bundle that subclasses fill with extra data.
 */
package com.velvabex.app.fitness.event;

import android.os.Bundle;

/**
 * 此类描述的是:Event基类
 */
public abstract class EventBase {

    public Bundle bundle;
}
