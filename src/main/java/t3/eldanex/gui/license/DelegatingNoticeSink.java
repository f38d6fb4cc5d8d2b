/*
 * Wraps another NoticeSink and forwards post, dismiss and isDismissed to it unchanged, returning
 * the delegate's answer for isDismissed.
 */
package t3.eldanex.gui.license;

class DelegatingNoticeSink implements NoticeSink {
    final NoticeSink delegate;

    DelegatingNoticeSink( final NoticeSink delegate ) {
        this.delegate = delegate;
    }

    @Override
    public void post( final Notice notice ) {
        this.delegate.post( notice );
    }

    @Override
    public void dismiss( final NoticeType type ) {
        this.delegate.dismiss( type );
    }

    @Override
    public boolean isDismissed( final NoticeType type ) {
        return this.delegate.isDismissed( type );
    }
}
