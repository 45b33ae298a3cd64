package content;

/**
 * Factory of the content handler the application registers at start-up.
 */
public abstract class ContentFactoryBase
{
    private static ContentFactoryBase factory;

    public static void register(final ContentFactoryBase contentFactory) {
        factory = contentFactory;
    }

    public abstract ContentHandlerBase createHandler();
}
