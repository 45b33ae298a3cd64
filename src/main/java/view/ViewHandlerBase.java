package view;

import content.ContentHandlerBase;

/**
 * Content handler that shows its content in a view.
 */
public abstract class ViewHandlerBase extends ContentHandlerBase
{
}
