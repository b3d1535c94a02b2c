// Stand-in for the Cumulus form API (no registry here serves it): builders whose handler a typed answer calls.
package org.geysermc.cumulus.form;

import org.geysermc.cumulus.form.util.FormBuilder;

/** One text input; the typed answer is its value. */
public final class CustomForm {
    public record Response(String input) {
        public String asInput(int index) {
            return index == 0 ? input : null;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends FormBuilder<Builder, CustomForm, Response> {
        public Builder input(String text, String placeholder, String defaultText) {
            buttons.add(text + " [" + defaultText + "]");
            return this;
        }

        @Override
        protected Response parse(String answer) {
            return new Response(answer);
        }
    }
}
