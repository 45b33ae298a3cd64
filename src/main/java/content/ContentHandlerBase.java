package content;

/**
 * Handler of the application's content, created by a {@link ContentFactoryBase}.
 */
public abstract class ContentHandlerBase
{
    protected abstract int getViewType();
}
