/*
 * Holds the ordered fields of an API's input or output; a field may carry its own ApiParam schema,
 * so structures can nest to any depth.
 */
package kd.scm.common.helper.apiconnector.api;

import java.io.Serializable;
import java.util.List;

/**
 * Ordered field list of an API's input or output.
 */
public class ApiParam implements Serializable {

	private static final long serialVersionUID = -2617389034512094871L;

	private final List<Field> fields;

	public ApiParam(List<Field> fields) {
		// Keeps the list as given, so later changes to the caller's list show through here.
		this.fields = fields;
	}

	public int fieldCount() {
		return fields.size();
	}

	/**
	 * The index runs from 0 to fieldCount() - 1; anything else makes List.get throw.
	 */
	public Field getField(int i) {
		return fields.get(i);
	}

	/**
	 * One parameter of an API.
	 */
	public static class Field implements Serializable {

		private static final long serialVersionUID = 5120987364418852093L;

		private final String name;

		private final String dataType;

		private final String title;

		private final boolean isArray;

		private final boolean required;

		/**
		 * The default value is kept as text whatever the data type.
		 */
		private final String defaultValue;

		/**
		 * Schema of the nested fields; null for a plain field.
		 */
		private ApiParam schema;

		public Field(String name, String dataType, String title, boolean isArray, boolean required,
				String defaultValue) {
			this.name = name;
			this.dataType = dataType;
			this.title = title;
			this.isArray = isArray;
			this.required = required;
			this.defaultValue = defaultValue;
		}

		public String getName() {
			return name;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public ApiParam getSchema() {
			return schema;
		}
	}
}
