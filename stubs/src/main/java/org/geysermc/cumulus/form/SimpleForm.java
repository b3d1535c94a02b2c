// Stand-in for the Cumulus form API (no registry here serves it): builders whose handler a typed answer calls.
package org.geysermc.cumulus.form;

import org.geysermc.cumulus.form.util.FormBuilder;
import org.geysermc.cumulus.util.FormImage;

/** A list of buttons; the answer is a button number, passed on even when no such button exists. */
public final class SimpleForm {
    public record Response(int clickedButtonId) {}

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends FormBuilder<Builder, SimpleForm, Response> {
        public Builder button(String text) {
            buttons.add(text);
            return this;
        }

        public Builder button(String text, FormImage.Type type, String image) {
            buttons.add(text + " <" + image + ">");
            return this;
        }

        @Override
        protected Response parse(String answer) {
            return answer.matches("-?\\d{1,9}") ? new Response(Integer.parseInt(answer)) : null;
        }
    }
}
