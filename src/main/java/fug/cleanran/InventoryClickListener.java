/*
 * Click handler for the buy button: it reloads the inventory from Settings' static checkout and
 * hands it to InventoryCheck, which starts a purchase when the product is not owned.
 */
package fug.cleanran;

import android.view.View;

class InventoryClickListener implements View.OnClickListener {
    final Settings settings;

    InventoryClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        Settings.inventory = Settings.checkout.loadInventory();
        Settings.inventory.whenLoaded(new Settings.InventoryCheck());

    }

}
