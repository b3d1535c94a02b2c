// Stand-in for the Cumulus form API (no registry here serves it): builders whose handler a typed answer calls.
package org.geysermc.cumulus.form;

import org.geysermc.cumulus.form.util.FormBuilder;

/** Two buttons: answer 0 for the first, 1 for the second. */
public final class ModalForm {
    public record Response(boolean clickedFirst) {}

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends FormBuilder<Builder, ModalForm, Response> {
        public Builder button1(String text) {
            buttons.add(text);
            return this;
        }

        public Builder button2(String text) {
            buttons.add(text);
            return this;
        }

        @Override
        protected Response parse(String answer) {
            return answer.equals("0") || answer.equals("1") ? new Response(answer.equals("0")) : null;
        }
    }
}
