/*
 * Lists the operations sent to the device service, each giving an endpoint path through getURL, a
 * short label through toString and a display name through getName; TriPosTransaction passes getURL
 * into each TriPosRequest.
 */
package com.obnedor.addon.creditcard.element;

public enum TriPosTransactionType
{

	AUTH_ONLY_TRANSACTION{

		@Override
		public String getURL()
		{
			return "/api/v1/authorization";
		}

		@Override
		public String toString()
		{
			return "Authorization Only";
		}

		@Override
		public String getName()
		{
			return "Element TriPOS Authorization";
		}
	},
	SALE_TRANSACTION{

		@Override
		public String getURL()
		{
			return "/api/v1/sale";
		}

		@Override
		public String toString()
		{
			return "Sale";
		}

		@Override
		public String getName()
		{
			return "Element TriPOS Sale";
		}
	},
	SIGN_CAPTURE_TRANSACTION{

		@Override
		public String getURL()
		{
			return "/api/v1/signature/";
		}

		@Override
		public String toString()
		{
			return "Signature Capture";
		}

		@Override
		public String getName()
		{
			return "Element TriPOS Sign Capture";
		}

	},
	CREATE_PAYACC_TRANSACTION{
		@Override
		public String getURL()
		{
			return "/api/v1/paymentAccount/credit";
		}

		@Override
		public String toString()
		{
			return "Create Payment Account";
		}

		@Override
		public String getName()
		{
			return "Element TriPOS Payment Account Create";
		}
	},
	REFUND_TRANSACTION{
		@Override
		public String getURL()
		{
			return "/api/v1/refund";
		}

		@Override
		public String toString()
		{
			return "Refund";
		}

		@Override
		public String getName()
		{
			return "Element TriPOS Refund";
		}
	},
	/**
	 * NEW_LANE and GET_LANES return the same path, so the constant, not the URL, tells the two
	 * operations apart.
	 */
	NEW_LANE{
		@Override
		public String getURL()
		{
			return "/cloudapi/v1/lanes";
		}

		@Override
		public String toString()
		{
			return "Use this endpoint to add a new lane to your account." ;
		}

		@Override
		public String getName()
		{
			return "Element TriPOS add new Lane";
		}
	},	
	GET_LANES{
		@Override
		public String getURL()
		{
			return "/cloudapi/v1/lanes";
		}

		@Override
		public String toString()
		{
			return "Use this endpoint to get all lanes in your account.";
		}

		@Override
		public String getName()
		{
			return "Element TriPOS get all Lanes";
		}
	},	
	/**
	 * DELETE_LANE and DEVICE_STATUS share the same path, which ends in '/', so the caller has to
	 * supply whatever follows it.
	 */
	DELETE_LANE{
		@Override
		public String getURL()
		{
			return "/cloudapi/v1/lanes/";
		}

		@Override
		public String toString()
		{
			return "Use this endpoint to remove a lane of your account.";
		}

		@Override
		public String getName()
		{
			return "Element TriPOS remove Lane";
		}
	},	
	DEVICE_STATUS{
		@Override
		public String getURL()
		{
			return "/cloudapi/v1/lanes/";
		}

		@Override
		public String toString()
		{
			return "Use this endpoint to get the status of the lane/device.";
		}

		@Override
		public String getName()
		{
			return "Element TriPOS Lane Status";
		}
	};

	/**
	 * Being abstract, these methods force every new constant to define all three values.
	 */
	public abstract String getURL();

	/**
	 * Replaces the enum's default toString with a label, so code that needs the constant's
	 * identifier must use name() instead.
	 */
	@Override
	public abstract String toString();

	public abstract String getName();

}
