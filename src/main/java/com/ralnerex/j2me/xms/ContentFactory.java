/*
 * Registered by StartupTask, it returns a new ContentHandler from each createHandler call.
 */
package com.ralnerex.j2me.xms;

import content.ContentFactoryBase;
import content.ContentHandlerBase;

final class ContentFactory extends ContentFactoryBase
{
    public final ContentHandlerBase createHandler() {
        return new ContentHandler();
    }
}
