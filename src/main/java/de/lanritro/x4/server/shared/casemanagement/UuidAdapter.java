/*
 * Converts UUID values to and from their XML text for JAXB; null stays null, and incoming text is
 * trimmed before UUID.fromString parses it.
 */
package de.lanritro.x4.server.shared.casemanagement;

import java.util.UUID;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes UUIDs in their usual 36-character form.
 */
public class UuidAdapter extends XmlAdapter<String, UUID>
{
	@Override
	public UUID unmarshal(String value)
	{
		return value == null ? null : UUID.fromString(value.trim());
	}

	@Override
	public String marshal(UUID value)
	{
		return value == null ? null : value.toString();
	}
}
