// Stand-in for the host server: the type of an adapter configuration parameter.
package de.lanritro.integration.adapter.core;

public enum AdapterParameterDataType {
	STRING, ARRAY, BOOLEAN, INTEGER
}
