/*
 * Shows one wallpaper in a panel and wires its actions: setting it as the home or lock screen
 * wallpaper from a bottom sheet, toggling its favorite flag, and saving a copy of its raw image.
 * showWallpaper stores the item and sets every click listener, each capturing that item and its
 * list position, so it has to be called again for each new wallpaper. Saving depends on the API
 * level. From Android Q the copy goes through MediaStore Downloads; below that, checkPermission
 * asks for storage permissions and saveLocal then writes to the public Downloads folder. Favorite
 * changes are written to viewModel.dbProvider and copied into whichever list fragment is in
 * contentMain.
 */
package com.melretix.wallpaper.app.ui

import android.Manifest
import android.app.WallpaperManager
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.melretix.wallpaper.app.ModelFragment
import com.melretix.wallpaper.app.R
import com.melretix.wallpaper.app.adapter.WallpaperAdapter
import com.melretix.wallpaper.app.data.Wallpaper
import com.melretix.wallpaper.app.databinding.DialogInstallBinding
import com.melretix.wallpaper.app.databinding.FragmentControlBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Panel for one wallpaper. binding is set in onViewCreated, so showWallpaper and showBigControl
 * must not run before that.
 */
class FragmentShow : ModelFragment(R.layout.fragment_control) {
    lateinit var binding: FragmentControlBinding
    /**
     * Set by showWallpaper and read later by saveLocal, which may run only after the permission
     * dialog returns.
     */
    var item: Wallpaper? = null

    private val activityWallpaper =
        registerForActivityResult(ActivityResultContracts.RequestPermission())
        { }

    private val storagePermissionsRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions())
        { permissions ->
            var allPermissionsGranted = true
            // All permissions must be granted. For example, {WRITE=true, READ=false} stops at READ
            // and opens settings. An empty result map keeps the flag true and saves.
            for (permission in permissions.entries) {
                if (!permission.value) {
                    allPermissionsGranted = false
                    break
                }
            }
            if (allPermissionsGranted) {
                saveLocal()
            } else {
                // Opens this app's system details page, so the user can grant storage access there
                // after refusing it in the dialog.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", requireActivity().packageName, null)
                intent.data = uri
                startActivity(intent)
            }
        }

    fun checkPermission() {
        // Both READ and WRITE must already be granted to save at once. If either is missing, both
        // are requested together.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            saveLocal()
        } else {
            storagePermissionsRequest.launch(
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        }
    }

    /**
     * Does nothing while item is null. Writes to the public Downloads folder under wallpaper.name,
     * replacing any file of that name.
     */
    fun saveLocal() {
        item?.let {wallpaper ->
            val directory =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            // The result of mkdirs is not checked; it returns false when the folder already
            // exists.
            directory.mkdirs()
            val fileDes = File(directory, wallpaper.name)
            copyRawToFile(wallpaper.image, fileDes)
            // Registers the new file with the media scanner as "image/jpg", so galleries can list
            // it.
            MediaScannerConnection.scanFile(
                requireContext(),
                arrayOf(fileDes.absolutePath),
                arrayOf("image/jpg")
            ) { path, uri ->
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(requireContext(), R.string.download_completed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentControlBinding.bind(view)
        // The big layout starts fully transparent until showBigControl gives it a visible alpha.
        binding.layoutBig.alpha = 0f
    }

    @Throws(IOException::class)
    private fun copyRawToFile(rawResId: Int, targetFile: File) {
        // Reads the whole raw resource into memory and writes it in one call. An IOException from
        // either step reaches the caller.
        val inputStream: InputStream = resources.openRawResource(rawResId)
        val bytes = inputStream.readBytes()
        targetFile.writeBytes(bytes)
        inputStream.close()
    }

    fun showWallpaper(item: Wallpaper, position: Int) {
        this.item = item
        with(binding) {

            // The icon starts from the stored flag; the favorite listener below keeps it in step
            // afterwards.
            if (item.favorite) {
                itemFavorite.setImageResource(R.drawable.baseline_favorite_24)
            } else {
                itemFavorite.setImageResource(R.drawable.baseline_favorite_border_24)
            }
            itemInstall.setOnClickListener {
                val wallpaperManager = WallpaperManager.getInstance(requireContext())
                val dialogBinding = DialogInstallBinding.bind(
                    LayoutInflater.from(requireContext())
                        .inflate(R.layout.dialog_install, null, false)
                )
                val dialog = BottomSheetDialog(requireContext())
                dialog.setContentView(dialogBinding.root)
                dialog.show()
                dialogBinding.installHome.setOnClickListener {
                    // Sets the raw resource directly as the wallpaper, without passing any flags.
                    wallpaperManager.setResource(item.image)
                    Toast.makeText(requireContext(), R.string.done, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                }
                dialogBinding.installLook.setOnClickListener {
                    try {
                        // use closes the raw stream on every branch, including when setStream
                        // throws.
                        requireActivity().resources.openRawResource(item.image).use { inputStream ->
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // A null crop hint uses the whole image, true allows backup, and
                                // FLAG_LOCK changes only the lock screen. This overload needs API
                                // 24 (N), which is why older versions only get a toast.
                                wallpaperManager.setStream(
                                    inputStream,
                                    null,
                                    true,
                                    WallpaperManager.FLAG_LOCK
                                )
                                Toast.makeText(requireContext(), R.string.done, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(
                                    requireContext(),
                                    "Lock screen wallpaper not supported",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } catch (_: RuntimeException) {

                    }
                    // The sheet closes whatever the outcome, including after a caught exception.
                    dialog.dismiss()
                }
            }
            itemFavorite.setOnClickListener {
                // Flips the in-memory flag first, so the icon and the database call below both
                // follow the new value.
                item.favorite = !item.favorite
                if (item.favorite) {
                    itemFavorite.setImageResource(R.drawable.baseline_favorite_24)
                    viewModel.dbProvider.addToFavorite(item)
                } else {
                    itemFavorite.setImageResource(R.drawable.baseline_favorite_border_24)
                    viewModel.dbProvider.deleteFromFavorite(item)
                }
                // Whichever list fragment sits in contentMain gets the row at position updated and
                // fully redrawn, when that row holds this wallpaper.
                val fragment =
                    requireActivity().supportFragmentManager.findFragmentById(R.id.contentMain)
                if (fragment is HomeFragment) {
                    val adapter = fragment.binding.recyclerView.adapter as? WallpaperAdapter
                    adapter?.let {
                        // getOrNull gives null for an index past the end, and the id check skips a
                        // row that now holds another wallpaper. Example: position 5 in a favorites
                        // list that has shrunk to 3 rows leaves the adapter untouched.
                        val row = it.list.getOrNull(position)?.takeIf { w -> w.id == item.id } ?: return@let
                        row.favorite = item.favorite
                        adapter.notifyDataSetChanged()
                    }
                }
                if (fragment is FavoriteFragment) {
                    val adapter = fragment.binding.recyclerView.adapter as? WallpaperAdapter
                    adapter?.let {
                        val row = it.list.getOrNull(position)?.takeIf { w -> w.id == item.id } ?: return@let
                        row.favorite = item.favorite
                        adapter.notifyDataSetChanged()
                    }
                }
            }

            // Glide loads the raw resource id and center-crops it to fill itemImage.
            Glide.with(requireActivity()).load(item.image).centerCrop().into(itemImage)

            itemDownload.setOnClickListener {
                val directory = File(requireActivity().filesDir, "music")
                directory.mkdirs()
                // The file name comes from Wallpaper.name, for example "image_12.jpg".
                val fileDes = File(directory, item.name)
                copyRawToFile(item.image, fileDes)
                // From Q the MediaStore Downloads insert needs no storage permission, so no
                // permission request is made on this branch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val contentValues = ContentValues().apply {
                        // Only DISPLAY_NAME is set, so MediaStore picks the other column values.
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileDes.name)
                    }
                    val resolver = requireContext().contentResolver
                    // When insert returns null, also is skipped and nothing is copied, but the
                    // toast below still shows.
                    resolver.insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        contentValues
                    )?.also {
                        val input = FileInputStream(
                            requireContext().getDatabasePath(fileDes.absolutePath)
                        )
                        // !! throws if the resolver cannot open a stream for the new row.
                        val output = resolver.openOutputStream(it)!!
                        input.copyTo(output)
                        input.close()
                        output.close()
                    }
                    Toast.makeText(requireContext(), R.string.download_completed, Toast.LENGTH_SHORT).show()
                } else {
                    // Below Q, saving goes through the permission check, which calls saveLocal
                    // once access is granted.
                    checkPermission()
                }
            }
            // An empty listener makes root clickable, so taps on blank parts of the panel stop
            // here instead of reaching views behind it.
            root.setOnClickListener { }
        }
    }

    fun showBigControl(alpha: Float) {
        // The caller controls how visible the big layout is, for example while fading it in.
        binding.layoutBig.alpha = alpha
    }
}
