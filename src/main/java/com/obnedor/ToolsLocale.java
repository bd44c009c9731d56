package com.obnedor;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;

/**
 * Locales for the country codes the host sends with amounts (a customer's or vendor's country),
 * so that currencies and numbers are formatted the way that country writes them.
 */
public class ToolsLocale
{
	private ToolsLocale()
	{
	}

	/**
	 * Builds the locale for a host country code: a three-letter code ("USA", "CAN", "MEX"), a
	 * two-letter code ("US") or a locale string ("en_US", "fr_CA"). A country spoken in several
	 * languages takes the English one when there is one. An empty or unknown code gives the
	 * client's default locale.
	 */
	public static Locale createLocaleFromString(String country)
	{
		String code = (country == null) ? "" : country.trim();
		if (code.indexOf('_') > 0 || code.indexOf('-') > 0)
		{
			try
			{
				return LocaleUtils.toLocale(code.replace('-', '_'));
			}
			catch (IllegalArgumentException e)
			{
				return Locale.getDefault();
			}
		}
		String iso2 = null;
		if (code.length() == 2)
		{
			iso2 = code.toUpperCase(Locale.ROOT);
		}
		else if (code.length() == 3)
		{
			for (String c : Locale.getISOCountries())
			{
				if (new Locale("", c).getISO3Country().equalsIgnoreCase(code))
				{
					iso2 = c;
					break;
				}
			}
		}
		if (iso2 == null)
		{
			return Locale.getDefault();
		}
		List<Locale> locales = LocaleUtils.languagesByCountry(iso2);
		if (locales.isEmpty())
		{
			return Locale.getDefault();
		}
		for (Locale l : locales)
		{
			if (l.getLanguage().equals("en"))
			{
				return l;
			}
		}
		return locales.get(0);
	}
}
