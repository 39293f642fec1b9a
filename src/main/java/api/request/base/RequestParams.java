/*
 * Holds optional request options copied from a Builder; the shuffle requests read only
 * displayLanguage, and a null value leaves it out.
 */
package api.request.base;

public class RequestParams {

	public String displayLanguage;
    public String name;
	
    public RequestParams(Builder builder) {
		this.displayLanguage = builder.displayLanguage;
        this.name = builder.name;
    }

    public static class Builder {

        public String name;
		public String displayLanguage;
    }
}
