package com.zenvaza.bluetooth.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;

import com.zenvaza.bluetooth.utils.Statics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

/**
 * Runs the SUOTA procedure on the band's GATT link, one step per processStep call (the steps come
 * from DialogOTABluetoothStateCallback): 1 status notifications on, 2 memory device, 3 GPIO map,
 * 4 block length, 5 the next block in 20-byte chunks (sendBlock goes on from the write callback),
 * then the end mark; 7 the band reports the image complete, so it is told to reboot. Progress and
 * the result go to the OnDFUListner on the thread that runs processStep.
 */
public class DialogBluetoothManager {
    private static final int MEMORY_TYPE_SPI = 0x13;
    private static final int IMAGE_BANK = 0;
    private static final int GPIO_MAP = 0x05060300; // MISO P0_5, MOSI P0_6, CS P0_3, SCK P0_0
    private static final int END_OF_TRANSFER = 0xFE000000;
    private static final int REBOOT = 0xFD000000;
    private static final int BLOCK_SIZE = 240;
    private static final int CHUNK_SIZE = 20;

    private static DialogBluetoothManager instance;
    private BluetoothGatt gatt;
    private OnDFUListner listner;
    private byte[] image; // the file and its one-byte XOR checksum
    private int blockCounter;
    private boolean lastBlockLengthSent;
    private boolean endSent;
    /** next chunk of the block being sent, -1 when no block is in progress */
    public volatile int chunkCounter = -1;

    private DialogBluetoothManager() {
    }

    public static synchronized DialogBluetoothManager getInstance() {
        if (instance == null) {
            instance = new DialogBluetoothManager();
        }
        return instance;
    }

    public synchronized void resetParams() {
        image = null;
        blockCounter = 0;
        chunkCounter = -1;
        lastBlockLengthSent = false;
        endSent = false;
    }

    public void setBluetoothGatt(Context context, BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public synchronized void setFile(byte[] file) {
        byte crc = 0;
        for (byte b : file) {
            crc ^= b;
        }
        image = Arrays.copyOf(file, file.length + 1);
        image[file.length] = crc;
    }

    public void setOnDFUListner(OnDFUListner listner) {
        this.listner = listner;
    }

    public synchronized void processStep(Intent intent) {
        int error = intent.getIntExtra("error", -1);
        if (error >= 0) {
            listner.onResult(OnDFUListner.FAILED, "status error " + error);
            return;
        }
        switch (intent.getIntExtra("step", -1)) {
            case 1:
                BluetoothGattCharacteristic status = characteristic(Statics.SPOTA_SERV_STATUS_UUID);
                if (status == null) {
                    listner.onResult(OnDFUListner.FAILED, "no SUOTA service");
                    return;
                }
                gatt.setCharacteristicNotification(status, true);
                BluetoothGattDescriptor descriptor = status.getDescriptor(Statics.SPOTA_DESCRIPTOR_UUID);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
                break;
            case 2:
                write(Statics.SPOTA_MEM_DEV_UUID, uint32((MEMORY_TYPE_SPI << 24) | IMAGE_BANK));
                break;
            case 3:
                write(Statics.SPOTA_GPIO_MAP_UUID, uint32(GPIO_MAP));
                break;
            case 4:
                write(Statics.SPOTA_PATCH_LEN_UUID, uint16(BLOCK_SIZE));
                break;
            case 5:
                int blocks = (image.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
                if (blockCounter < blocks) {
                    // a shorter last block is announced by its own length first
                    if (blockLength() != BLOCK_SIZE && !lastBlockLengthSent) {
                        lastBlockLengthSent = true;
                        write(Statics.SPOTA_PATCH_LEN_UUID, uint16(blockLength()));
                    } else {
                        listner.onProgram(Math.max(1, blockCounter * 100 / blocks));
                        chunkCounter = 0;
                        sendBlock();
                    }
                } else if (!endSent) {
                    endSent = true;
                    write(Statics.SPOTA_MEM_DEV_UUID, uint32(END_OF_TRANSFER));
                }
                break;
            case 7:
                write(Statics.SPOTA_MEM_DEV_UUID, uint32(REBOOT));
                listner.onResult(OnDFUListner.SUCCESSFUL, "OTA SUCCESSFUL");
                break;
        }
    }

    /** Writes the next chunk of the current block; after its last chunk the block is done. */
    public synchronized void sendBlock() {
        int from = blockCounter * BLOCK_SIZE + chunkCounter * CHUNK_SIZE;
        int end = blockCounter * BLOCK_SIZE + blockLength();
        byte[] chunk = Arrays.copyOfRange(image, from, Math.min(from + CHUNK_SIZE, end));
        if (from + CHUNK_SIZE >= end) {
            chunkCounter = -1;
            blockCounter++;
        } else {
            chunkCounter++;
        }
        write(Statics.SPOTA_PATCH_DATA_UUID, chunk);
    }

    private int blockLength() {
        return Math.min(BLOCK_SIZE, image.length - blockCounter * BLOCK_SIZE);
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattService service = gatt.getService(Statics.SPOTA_SERVICE_UUID);
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private void write(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic(uuid);
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
    }

    private static byte[] uint32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static byte[] uint16(int value) {
        return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) value).array();
    }
}
