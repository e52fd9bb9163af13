/* Stand-in for the native engine: filled by the editor core. */
