/*
 * Holds a name, value and type. It can only be created through ServiceParamsBuilder, whose public
 * fields the private constructor copies, and each build() call returns a new instance.
 */
package app.api;

public class ServiceParams{
    public String name;
    public String value;
    public String type;

    private ServiceParams(ServiceParamsBuilder paramsBuilder) {
        name = paramsBuilder.name;
        value = paramsBuilder.value;
        type = paramsBuilder.type;
    }

    public static class ServiceParamsBuilder {
        public String name;
        public String value;
        public String type;

        public ServiceParams build() {
            return new ServiceParams(this);
        }
    }
}
