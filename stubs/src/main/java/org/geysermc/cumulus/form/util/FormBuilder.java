// Stand-in for the Cumulus form API (no registry here serves it): builders whose handler a typed answer calls.
package org.geysermc.cumulus.form.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class FormBuilder<B extends FormBuilder<B, F, R>, F, R> {
    protected final List<String> buttons = new ArrayList<>();
    private String title = "";
    private String content = "";
    private Consumer<R> handler = response -> {};

    @SuppressWarnings("unchecked")
    protected B self() {
        return (B) this;
    }

    public B title(String title) {
        this.title = title;
        return self();
    }

    public B content(String content) {
        this.content = content;
        return self();
    }

    public B validResultHandler(Consumer<R> handler) {
        this.handler = handler;
        return self();
    }

    /** The response the typed answer stands for, or null when it fits no response. */
    protected abstract R parse(String answer);

    public void answer(String answer) {
        R response = parse(answer.strip());
        if (response != null) {
            handler.accept(response);
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title);
        if (!content.isEmpty()) {
            text.append("\n  ").append(content);
        }
        for (int i = 0; i < buttons.size(); i++) {
            text.append("\n  [").append(i).append("] ").append(buttons.get(i));
        }
        return text.toString();
    }
}
