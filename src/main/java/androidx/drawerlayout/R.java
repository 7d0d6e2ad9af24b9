package androidx.drawerlayout;

public final class R {

	private R() {
	}

	public static final class attr {
		public static final int elevation = 2130968965;
		// Assigned in a static block, so it is not a compile-time constant.
		public static final int drawerLayoutStyle;

		static {
			drawerLayoutStyle = 2130968956;
		}

		private attr() {
		}
	}

	public static final class dimen {
		public static final int def_drawer_elevation;

		static {
			def_drawer_elevation = 2131165282;
		}

		private dimen() {
		}
	}

	public static final class styleable {
		public static final int DrawerLayout_elevation;
		/**
		 * Attributes that can be used with a DrawerLayout.
		 *
		 * @see #DrawerLayout_elevation
		 */
		public static final int[] DrawerLayout;

		static {
			DrawerLayout_elevation = 0;
			DrawerLayout = new int[] { 2130968965 };
		}

		private styleable() {
		}
	}
}
