import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class Obj_s implements Languages
{
	/** Хэш-таблица (коллекция) хэш-таблиц, ключи - имена этих таблиц */
    private static Hashtable stringTables;
    /** Хэш-таблица описаний объектов, ключ - имя объекта */
    private static Hashtable objectTables;
    /** Загруженные строки */
    private static String[] strings;
    /** Массив байт, такой же размерности, как "strings", хранит байтовые значения строк */
    private static byte[] valueBytes;
    /** Массив ключей, такой же размерности, как "strings" */
    private static short[] keys;
    /** Хранит сведения о числе обращений к ресурсу */
    private static final Hashtable refCounts = new Hashtable(20);
    /**
	 * Хэш-таблица ссылок на хэш-таблицы,
	 * хранит сведения об уже загруженных в память ресурсах:
	 * ключ - имя файла ресурсов, во вложенной таблице ключ - имя ресурса
	 */
    private static final Hashtable resources = new Hashtable(10);
    /**
	 * Хэш-таблица загруженных изображений (ключ - имя файла без расширения)
	 */
    private static final Hashtable loadedImages = new Hashtable(10);
    /**
	 * Хэш-таблица аналогичная "refCounts", счетчики обращений к отдельным
	 * изображениям
	 */
    private static final Hashtable imageCounts = new Hashtable(10);
	/** Хранит информацию о версии формата таблиц объектов */
    private static int format = -1;

    /**
     * Считывает хэш-таблицу
     * 
     * @param dis
     *            Поток чтения данных
     * @param keyType
     *            Тип ключа (Integer или String)
     * @return Хэш-таблицу
     * @throws IOException
     *             В случае ошибки при чтении потока данных
     */
    static final Hashtable readHashtable(DataInputStream dis, Object keyType) throws IOException
    {
        Object key;                                     // хранит ключ
        String val;                                     // Вычитанное значение
        int size = readInt(dis);                        // Размер списка
        Hashtable list = new Hashtable(size);            // создали хэш-таблицу нужного размера

        for (int i = 0; i < size; ++i)                   // пока не прошлись по всему списку делай
        {
        	key = null;
        	if (keyType instanceof Integer)
        	{
        		key = new Integer(readInt(dis));
        	}
        	else if (keyType instanceof String)
        	{
        		key = readString(dis);
        	}
            val = readString(dis);
       		list.put(key, val);
        }
        return list;
    }

	/**
	 * Читает строку в кодировке Windows-1251 и переводит ее в Unicode,
	 * буквы 'Ё' и 'ё' при этом заменяются на 'Е' и 'е'
	 * 
	 * @param dis
	 *            Поток данных
	 * @return Полученную строку
	 * @throws IOException
	 *             В случае ошибки ввода/вывода
	 */
    static final String readString(DataInputStream dis) throws IOException
    {
    	char[] ret;                     // Символы строки (возвращаемое значение)
    	int length;					// Длина строки
    	
    	length = readInt(dis);
    	ret = new char[length];
    	for (int i = 0; i != length; i++)
    	{
    		int c = dis.read();
    		if (c >= 0xC0 && c <= 0xFF)
    		{
    			c += 0x410 - 0xC0;
    		}
    		else
    		{
    			switch (c)
    			{
    			case 0xA8: // 'Ё' -> 'Е'
    				c = 0x415;
    				break;
    			case 0xB8: // 'ё' -> 'е'
    				c = 0x435;
    				break;
    			case 0xB9: // '№'
    				c = 0x2116;
    				break;
    			}
    		}
    		ret[i] = (char) c;
	    }
		return new String(ret);
    }
    
	/**
	 * Считывает 4-байтное число из открытого потока (порядок байт little-endian).
	 * 
	 * @param dis
	 *            Открытый поток
	 * @return Считанное число
	 */
    static final int readInt(DataInputStream dis) throws IOException
    {
    	int i = dis.readInt();
    	int b1 = i & 0xFF;
    	int b2 = (i >> 8) & 0xFF;
    	int b3 = (i >> 16) & 0xFF;
    	int b4 = (i >>> 24);
    	return ((b1 << 24) | (b2 << 16) | (b3 << 8) | b4);
    }    
                      
	/**
	 * Считывает 2-байтное число из открытого потока (порядок байт little-endian).
	 * 
	 * @param dis
	 *            Открытый поток
	 * @return Считанное число
	 */
    static final short readShort(DataInputStream dis) throws IOException
    {
    	int s = dis.readShort();
    	int b1 = s & 0xFF;
    	int b2 = (s >> 8) & 0xFF;
    	return (short)((b1 << 8) | b2);
    }    

	/**
	 * Возвращает таблицу строк с указанным именем
	 * 
	 * @param tableName	Имя требуемой таблицы строк
	 * @return Хэш-таблицу ключ - строка
	 */
    static final Hashtable getStringTable(String tableName)
    {
        return (Hashtable) stringTables.get(tableName);
    }

	/**
	 * Возвращает старшие 16 бит упакованного значения
	 * 
	 * @param i	Упакованное значение
	 * @return	Целое число
	 */
    static final int getIntegerPart(int i)
    {
        return i >> 16;
    }

	/**
	 * Возвращает младшие 16 бит упакованного значения (бит 0x8000 - знак,
	 * остальные биты - модуль)
	 * 
	 * @param i	Переменная (32 бита)
	 * @return	Знаковое значение
	 */
    static final int decodeFixed(int i)
    {
    	int h = i & 0xFFFF;
    	return (0 != (0x8000 & h))? (h ^ 0xffff7fff) + 1 : h; 
    }

    /**
	 * Чтение таблиц из файла, существующие уже загруженные 
	 * таблицы уничтожаются
	 * 
	 * Замечание: параметры i1 и i2 не используются
	 * 
	 * @param tableName Путь к файлу загрузки
	 */
    static final void loadTables(String tableName, int i1, int i2)
    {
		if (null != stringTables) {
			stringTables.clear();
            stringTables = null;
		}
        DataInputStream dis = openStream(tableName);
        try
        {
            if (null != dis)
            {
            	int tableCount = readInt(dis);
            	stringTables = new Hashtable(tableCount);

            	for (int t = 0; t < tableCount; t++)
	            {
            		String tableTitle = readString(dis);            		
            		int itemsCount = readInt(dis);
            		Hashtable table = new Hashtable(itemsCount);
            		for (int i = 0; i < itemsCount; i++)
            		{
            			// Тип записи, ключ, значения
            			int recordType = readInt(dis);
            			String key = readString(dis);
            			int[] data = null;
            			int iCoordX = readInt(dis);
            			int iCoordY = readInt(dis);
            			// Считываем данные в зависимости от типа записи
            			switch (recordType)
            			{
            			case 1: 
	        				data = new int[3];        				
	        				break;
            			case 2:        				        				
            				data = new int[4];
        					data[3] = readInt(dis);
	        				break;
            			case 3:         				
            				data = new int[5];
                			data[3] = readInt(dis);
                			data[4] = readInt(dis);
	        				break;
            			case 4:        				
            				{
                				// Вспомогательные переменные
                				int pSubPoints;			// Признак наличия дополнительных точек
                				int pSubPointsLength; 	// Число обычных точек
                				int iPointInd;			// Индекс точки
                				int dataSize;	       	// Размер массива данных
                				short x;				// координата X в вычисляемых точках
                				short y;				// координата Y в вычисляемых точках
                				
                				pSubPoints = readInt(dis);
                				// Число обычных точек
                				pSubPointsLength = readInt(dis);        				
                				int[] subPoints; // Обычные точки

                				// Хранение в виде упакованных целых, каждая координата по 2 байта
                				subPoints = new int[pSubPointsLength];

                				for (int j = 0; j < pSubPointsLength; j++)
                				{
                					x = readShort(dis);
                					y = readShort(dis);
                					subPoints[j] = Obj_s.packFixed(x, y);
                				}
                				// Дополнительные точки
                				int pDopSubPointsLength = 0; 	// Число дополнительных точек
                				int[] dopSubPoints = null; // Дополнительные точки
                				
                				if (0 != pSubPoints)
                				{
                					pDopSubPointsLength = readInt(dis);
                					dopSubPoints = new int[pDopSubPointsLength];
                    				for (int j = 0; j < pDopSubPointsLength; j++)
                    				{
                    					x = readShort(dis);
                    					y = readShort(dis);
                    					dopSubPoints[j] = Obj_s.packFixed(x, y);
                    				}
                				}        				        				
                				dataSize = 8 + pSubPointsLength;
                				if (0 != pSubPoints)
                				{
                					dataSize += pDopSubPointsLength; 
                				}
                				data = new int[dataSize];
                				// Индекс дополнительных точек (-1, если их нет)
                				data[7] = -1;
                				// Число дополнительных точек
                				data[6] = pDopSubPointsLength;
                				// Наличие дополнительных точек
                				data[4] = pSubPoints;
                				// Число точек
                				data[5] = pSubPointsLength;
                				// Обычные точки начинаются с индекса 8
                				iPointInd = 8;
                				System.arraycopy(subPoints, 0, data,  iPointInd, pSubPointsLength);
                				// Индекс дополнительных точек
                				iPointInd += pSubPointsLength;                				
                				// Сами массивы данных
                				if (0 != pSubPoints)
                				{
	                				data[7] = iPointInd;
	                				System.arraycopy(dopSubPoints, 0, data, iPointInd, pDopSubPointsLength);                				
                				}
	        				}
	        				break;
            			case 5:
            				{ 	// Вспомогательные переменные
                				int pSubPointsA;			// Признак наличия дополнительных точек
                				int pSubPointsB;			// Признак наличия дополнительных точек "Б"
                				int pSubPointsParam;		// Дополнительный параметр записи
                				int pSubPointsLength;		// Число обычных точек
                				int pSubPointsLengthA;		// Число вторых точек
                				int pSubPointsLengthB;		// Число третьих точек
                				int iPointInd;				// Индекс точки
                				int dataSize;				// Размер массива данных
                				short x;					// координата X в вычисляемых точках
                				short y;					// координата Y в вычисляемых точках
                				int j;						// Вспомогательный счетчик
                				
                				pSubPointsA = readInt(dis);
                				pSubPointsB = readInt(dis);
                				pSubPointsParam = readInt(dis);
                				// Число обычных точек
                				pSubPointsLength = readInt(dis);        				
                				int[] subPoints = new int[pSubPointsLength]; // Обычные точки
                				
                				// Хранение в виде упакованных целых, каждая координата по 2 байта
                				for (j = 0; j < pSubPointsLength; j++)
                				{
                					x = readShort(dis);
                					y = readShort(dis);
                					subPoints[j] = Obj_s.packFixed(x, y);                       					
                				}
                				// Дополнительные точки
                				pSubPointsLengthA = 0; 	// Число дополнительных точек
                				int[] subPointsA = null; // Дополнительные точки
                				
                				if (0 != pSubPointsA)
                				{
                					pSubPointsLengthA = readInt(dis);
                					subPointsA = new int[pSubPointsLengthA];
                    				for (j = 0; j < pSubPointsLengthA; j++)
                    				{
                    					x = readShort(dis);
                    					y = readShort(dis);
                    					subPointsA[j] = Obj_s.packFixed(x, y);
                    				}    				        				
                				}
                				// Дополнительные точки "Б"
                				pSubPointsLengthB = 0; 	// Число дополнительных точек
                				int[] subPointsB = null; // Дополнительные точки
                				
                				if (0 != pSubPointsB)
                				{
                					pSubPointsLengthB = readInt(dis);
                					subPointsB = new int[pSubPointsLengthB];                                    				
                    				for (j = 0; j < pSubPointsLengthB; j++)
                    				{
                    					x = readShort(dis);
                    					y = readShort(dis);
                    					subPointsB[j] = Obj_s.packFixed(x, y);
                    				}
                				}
                				// Объем общего массива
                				dataSize = 12 + pSubPointsLength;
                				if (0 != pSubPointsA)
                				{
                					dataSize += pSubPointsLengthA; 
                				}
                				if (0 != pSubPointsB)
                				{
                					dataSize += pSubPointsLengthB; 
                				}
                				data = new int[dataSize];
                				// Индексы дополнительных точек (-1, если их нет)
                				data[10] = -1;
                				data[11] = -1;
                				// Наличие дополнительных точек
                				data[4] = pSubPointsA;
                				data[5] = pSubPointsB;
                				data[6] = pSubPointsParam;
                				// Число точек
                				data[7] = pSubPointsLength;
                				// Число дополнительных точек
                				data[8] = pSubPointsLengthA;
                				data[9] = pSubPointsLengthB;
                				
                				// Обычные точки начинаются с индекса 12
                				iPointInd = 12;
                				System.arraycopy(subPoints, 0, data, iPointInd, pSubPointsLength);

                				// Индекс дополнительных точек
                				iPointInd += pSubPointsLength;

                				if (0 != pSubPointsA)
                				{
	                				// Индекс второго массива точек
	                				data[10] = iPointInd;                				
	                				// Сами массивы данных
	                				System.arraycopy(subPointsA, 0, data,  iPointInd, pSubPointsLengthA);                				
	                				// Новый индекс
	                				iPointInd += pSubPointsLengthA;
                				}
                				// Индекс третьего массива точек               				
                				if (0 != pSubPointsB)
                				{
	                				data[11] = iPointInd;
	                				System.arraycopy(subPointsB, 0, data, iPointInd, pSubPointsLengthB);                				
                				}
	        				}
	        				break;
            			}
            			data[0] = recordType;
            			data[1] = iCoordX;
            			data[2] = iCoordY;
        				table.put(key, data);
            		}
	        		stringTables.put(tableTitle, table);
    			}
    			dis.close();
	        }
        } 
        catch(IOException e)
        {
            try { dis.close(); }
            catch(IOException e2) {}
        }
    }
    
    /**
     * Упаковывает два 16-битных значения в целое: старшая половина - ih,
     * младшая - модуль dh с признаком знака 0x8000
     */
    private static final int packFixed(short ih, short dh)
    {
		int sign = 0;	// Знак
		int iPval; 		// Переменная для упаковки
		// Учет знака
		if (dh < 0)
		{
			sign = 0x00008000;
			dh = (short) -dh;
		}
		iPval = (ih << 16) | sign | dh;
		return iPval;        			
    }
    
	/**
	 * Чтение таблиц объектов, существующая уже загруженная таблица уничтожается
	 * 
	 * @param objectName Путь к файлу загрузки
	 */
    static final void loadObjectTables(String objectName)
    {
    	DataInputStream dis = null;	// поддержка работы с файлами
    	int objectCount;				// Число объектов
    	
        if (null != objectTables)
        {
			objectTables.clear();
            objectTables = null;
        }
        
        try
        { 
            if (null != (dis = openStream(objectName)))
            {
            	format = readInt(dis);
            	objectCount = readInt(dis);
            	objectTables = new Hashtable(objectCount); 
            	
            	for (int i = 0; i < objectCount; i++)
            	{
            		Object[] info = new Object[5];
            		String name = readString(dis);
            		// Ширина, высота, число бит на пиксель, масштаб
            		Integer objWidth = new Integer(readInt(dis));
            		Integer objHeight = new Integer(readInt(dis));
            		Integer objPixelBits = new Integer(readInt(dis));
            		Integer objScale = new Integer(readInt(dis));
            		byte[] objBytes = new byte[readInt(dis)];
            		for (int j = 0; j < objBytes.length; j++)
            		{
            			objBytes[j] = dis.readByte();
            		}  
            		
            		info[0] = objWidth;
	                info[1] = objHeight;
	                info[2] = objPixelBits;
	                info[3] = objScale;
                    info[4] = objBytes;
                    objectTables.put(name, info);   
            	}                    
            	dis.close();
            }
        }
        catch (Exception e)
        {
            if (dis != null)
                try { dis.close(); }
                catch (IOException e2) {}
        }
    }

	/**
	 * Считывание битового образа переданного объекта.
	 * 
	 * @param posX
	 *            Позиция X текущего пиксела относительно источника координат.
	 * @param posY
	 *            Позиция Y текущего пиксела относительно источника координат.
	 * @return Индекс пиксела в палитре. -1, если пиксел не принадлежит объекту
	 *         или формат не поддерживается.
	 */
    static final int readPixel(int posX, int posY, Object[] object, int objWidth, int objHeight)
    {
		// Ширина и высота
        int width = ((Integer)object[0]).intValue();
        int height = ((Integer)object[1]).intValue();
        int bits = ((Integer)object[2]).intValue();
        int objScale = ((Integer)object[3]).intValue();

		int bitMap;				// Значение пиксела или -1
		

		// Масштабирование
		posX /= objScale;
		posY /= objScale;

		// Битовый образ
		byte[] objectData = (byte[])object[4];
		// Общий счетчик по всему размеру битового образа
		int j;
		// Вспомогательный счетчик по текущей битовой палитре
		int i;
		// Индекс байта в битовом образе
		int byteIndex;

		if (posX < 0 || posX >= width || posY < 0 || posY >= height)
		{
			// Пиксел вне объекта
			bitMap = -1;
		}
		else
		{
			if (Obj_s.format == 1)
			{
				// Подсчитываем общий индекс
				j = posX + posY * width;
				// Корректируем
				byteIndex = (j * bits >> 3);

				// Для двухцветных палитр можно считать проще
				if (1 == bits)
				{
					bitMap =
						(objectData[byteIndex] >> (7 - (j & 0x07))) & 0x01;
				}
				// Четырехцветные палитры тоже можно считать быстро
				else if (2 == bits)
				{
					bitMap =
						(objectData[byteIndex] >> ((3 - (j & 0x03)) << 1)) & 0x03;
				}
				// Как и 16-ти цветные
				else if (4 == bits)
				{
					bitMap =
						(objectData[byteIndex] >> ((1 - (j & 0x01)) << 2)) & 0x0F;
				}
				// 3-битные значения могут пересекать границу байта
				else if (3 == bits)
				{
					int bit = j + (j<<1);

					// Получаем значение битового образа
					int pixel = 0;
					for(i = 2; i >= 0; --i)
					{
						int mask = 0x80 >> (bit & 0x07);
						pixel |=
							((objectData[byteIndex] & mask) >> (7 - (bit & 0x07))) << i;
						if (0 == ((++bit) & 0x07))
						{
							byteIndex++;
						}
					}
					bitMap = pixel;
				}
				// Прочие размеры не поддерживаются
				else
				{
					bitMap = -1;
				}
			}
			else
			{
				bitMap = -1;
			}
		}

		return bitMap;
    }

    /**
     * Возвращает указанный по имени объект 
     * 
     * @param objectName Имя объекта
     * @return Массив, описывающий данный объект
     */
    static final Object[] getObjects(String objectName)
    {
        return (Object[]) objectTables.get(objectName);
    }

	/**
	 * Считывает байты из файла в массив байт
	 * 
	 * @param filename
	 *            Полное имя файла
	 * @return Считанный массив байт
	 */
    static final byte[] readBytes(String filename)
    {
		DataInputStream dis = openStream(filename);					// Читаемый файл
		
		byte[] result =	null;
		
		if (null != dis)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			try 
			{
				// число считанных байт
				int len;	
				do 
				{            
					len = dis.read(buf);
					if (len > -1)
					{
						baos.write(buf, 0, len);
					}            
				} 
				while (len > -1);
				result = baos.toByteArray();
			}
			catch (IOException e) {}
			try
			{
				dis.close();
			}
			catch(Exception e) {}
		}

		return result;
    }
    
	/**
	 * Открывает файл ресурса, добавляя при необходимости символ "/"
	 * 
	 * @param path
	 *            Полное имя искомого файла
	 * @return Ссылка на открытый поток в случае удачи, иначе - null
	 */
    static final DataInputStream openStream(String path)
    { 
        // Поток доступа к ресурсам
    	InputStream abstractStream;	
        DataInputStream dis = null;

        try {
	        abstractStream = !('/' == path.charAt(0))?
	        	Util.getResourceAsStream('/' + path):
	       		Util.getResourceAsStream(path);
	    	if (null == abstractStream)
	    	{
                dis = null;
	        }
	    	else 
	    	{
	    		dis = new DataInputStream(abstractStream);
            }
        }
        catch (Exception e){}
        return dis;
	}
    
	/**
	 * Читает из открытого потока максимально возможное при помощи заданного буфера 
	 * и возвращает количество считанных байт
	 * 
	 * @param b	Используемый буфер
	 * @param in Открытый поток
	 * @return Количество считанных байт
	 * 
	 * @throws IOException При неудачном чтении
	 */
	static final int readFully(byte b[], InputStream in) throws IOException
	{
		int count = 0;		// Счетчик
		int i;				// Для записи результата
		
		do
		{
			i = in.read(b, count, b.length - count);
			if (i > -1)
			{
				count += i;
			}
		}
		while (i > -1 && count < b.length);
		return count;
	}
	
	/**
	 * Загрузка строк
	 */
    public static void loadStrings()
    {
        try
        {
            byte[] src = null;
			for (int i = 0; i < Languages.codes.length; i++)
			{
				src = Obj_s.readBytes(Languages.codes[i] + ".str");
                
				if (null != src)
				{
					break;
				}
			}
            int pos = 0;	// Текущая позиция в массиве байт

            if (src[pos++] != 2)
            {
				System.out.println(
					"\u041d\u0435\u043a\u043e\u0440\u0440\u0435\u043a\u0442\u043d\u0430\u044f \u0432\u0435\u0440\u0441\u0438\u044f \u044d\u043a\u0441\u043f\u043e\u0440\u0442\u0435\u0440\u0430");
                return;
            }
            boolean pair = (src[pos++] == 1); // у строк есть ключи и байтовые значения

            int strings_count = Obj_s.readUnsignedShort(src, pos);
            pos += 2;

            // strings init
            Obj_s.strings = new String[strings_count];
            if (pair)
            {
                Obj_s.valueBytes = new byte[strings_count];
                Obj_s.keys = new short[strings_count];
            }

            int index, length;
            for (index = 0; index < strings_count; index++)
            {
                if (pair)
                {
					// Ключ
					Obj_s.keys[index] = (short) Obj_s.readUnsignedShort(src, pos);
					pos += 2;
					// Один байт
                    Obj_s.valueBytes[index] = src[pos++];
                }
				// Длина и сама строка
                length = Obj_s.readUnsignedShort(src, pos);
                pos += 2;
                Obj_s.strings[index] = Obj_s.decodeUtf8(src, pos, length);
				// Строка 41 заменяется фиксированным текстом
                if (index == 41)
				{
                    Obj_s.strings[41] = "The dust has barely settled after Megamind's epic battle against Tighten, but now the city faces an even greater menace! " +
							" With the assistance of your trusty Minion, vanquish a pack of marauding villains that are wreaking havoc on Metro City! " +
							" Collect B.I.N.K.E.Y. vials and Mega-Badges to aid you on your mission.";
				}
				pos += length;
            }
        }
        catch (Exception e)
        {
        }
    }

	/** Возвращает 16-битное беззнаковое значение (big-endian) из переданного массива */
    private static int readUnsignedShort(byte aBytes[], int startPos)
    {
        return (0xFF & aBytes[startPos + 1]) + ((0xFF & aBytes[startPos]) << 8);
    }

	/**
	 * Распаковка строки из UTF8
	 * 
	 * @param aBytes
	 *            Массив байт, содержащий строку
	 * @param startPos
	 *            Начало строки в массиве
	 * @param length
	 *            Длина строки в байтах
	 */
    private static final String decodeUtf8(byte aBytes[], int startPos, int length) {
		StringBuffer res = new StringBuffer(); 	// Результат для возврата
		int ch; 								// Символ
		int i; 									// Итератор по массиву байт aBytes
		
		for(i = 0; i < length; i++)
		{
			ch = aBytes[startPos+i];
			if(((ch & 0xE0) == 0xC0) && (i < length - 1))
			{
				i++;
				ch = (ch & 0x1F) << 6 | aBytes[startPos+i] & 0x3F;
			}
			else if(((ch & 0xF0) == 0xE0) && (i < length - 2))
			{
				i++;
				ch = (ch & 0xF) << 12 | (aBytes[startPos+i] & 0x3F) << 6;
				i++;
				ch |= aBytes[startPos+i] & 0x3F;
			}
			else if(((ch & 0xF8) == 0xF0) && (i < length - 3))
			{
				i++;
				ch = (ch & 0x7) << 18 | (aBytes[startPos+i] & 0x3F) << 12;
				i++;
				ch |= (aBytes[startPos+i] & 0x3F) << 6;
				i++;
				ch |= aBytes[startPos+i] & 0x3F;
			}
			res.append((char)ch);
		} 
		return res.toString();
    }
    
    /** Возвращает строку с указанным индексом */
    public static final String getString(int index)
    {
        return Obj_s.strings[index];
    }

	/** Возвращает строку с указанным ключом */
    public static final String findString(int key)
    {
		int i;	// Вспомогательный итератор
		for (i = 0; i < Obj_s.keys.length; i++)
		{
			if (key == Obj_s.keys[i])
			{
				return (Obj_s.strings[i]);
			}
		}
        return ("");	// Если такого ключа нет
    }
	/** Возвращает число по заданному ключу */
    public static final byte findByte(int key)
    {
		byte res =0;				// Результат (по умолчанию ноль)
		int i;						// Итератор
		for (i = 0; i < Obj_s.keys.length; i++)
		{
			if (key == Obj_s.keys[i])
			{
				return Obj_s.valueBytes[i];
			}
		}
        return res;		// Если такого ключа нет
    }

    /** Создает пустое изображение, повторяя попытки до успеха */
    static final Image createBlankImage(int width, int height)
    {
        Image image = null;

        while (null == (image = Image.createImage(width, height)) || (image.getWidth() == 0) || (image.getHeight() == 0))
        {
            image = null;
            System.gc();
            try
            {
                Thread.sleep(100L);
            }
            catch (Exception e){}
        }
        return image;
    }

	/**
	 * Освобождение памяти от подгруженной ранее картинки.
	 * 
	 * @param imageName
	 *            Полное имя картинки
	 */
    public static final void releaseImage(String imageName)
    {
        String fullName = Obj_s.absolutePath(imageName);
        String lowerName = fullName.toLowerCase();
        String baseName = fullName.substring(0, lowerName.indexOf(Obj_s.extensionOf(fullName)));
        
		Integer n;  			// число выгрузок данной картинки

        if (null != (n = (Integer)Obj_s.imageCounts.get(baseName)) && n.intValue() >= 1)
        {
            n = new Integer(n.intValue() - 1);
            if (n.intValue() == 0)
            {
                Obj_s.imageCounts.remove(baseName);
                Obj_s.loadedImages.remove(baseName);
            }
        }
    }

	/**
	 * Загрузка изображения.
	 * 
	 * @param imageName
	 *            Полное имя картинки
	 */
    public static final Image loadImage(String imageName)
    {
        return Obj_s.loadImage(imageName, false);
    }        

    /**
     * Загружает изображение, при неудаче пробует другое расширение
     * (.png/.jpg) и повторяет попытки до успеха
     */
    private static Image loadImage(String imageName, boolean in)
    {
        String fullName = Obj_s.absolutePath(imageName);
        String lowerName = fullName.toLowerCase();
        
        String baseName = fullName.substring(0, lowerName.indexOf(Obj_s.extensionOf(fullName)));
        Image image =  null;

		while (image == null)
		{
			try 
			{
				image = Image.createImage(
					baseName + Obj_s.extensionOf(fullName));
			}
			catch (Exception e)
			{
				try
				{
					image = null;
					if (Obj_s.extensionOf(fullName).equals(".png"))
					{
						image =
							Image.createImage(baseName + ".jpg");
					}
					if (
						(image == null
						|| (image.getWidth() == 0
							|| image.getHeight() == 0))
						&& Obj_s.extensionOf(fullName).equals(".jpg"))
					{
						image = Image.createImage(baseName + ".png");
					}
				}
				catch (Exception e2) {}
			}
			if (image == null)
			{
				image = null;
				try
				{
					Thread.sleep(200L);
				}
				catch (Exception e2) {}
			}
		}
		return image;
    }
    
	/**
	 * Возвращает расширение файла (набор символов от точки до конца строки)
	 * 
	 * @param fileName
	 *            Имя файла
	 * @return Расширение файла вместе с точкой в начале
	 */
    private static final String extensionOf(String fileName)
    {
        StringBuffer res = new StringBuffer(10);      // Результат для возврата 
        char c;                   // Вспомогательная переменная
        
        // Начинаем заполнять с конца строки
        for(int i = fileName.length() - 1; i >= 0; i--)
        {
        	res.append(c = fileName.charAt(i));
            if (c == '.') break;
        }
        return res.reverse().toString().toLowerCase();
    }
    
    /** Добавляет в начало пути символ "/", если его нет */
    private static final String absolutePath(String path)
    {
    	return ('/' == path.charAt(0))?
            path :
            (char)'/' + path;
    }
    
	static final void release(Group res)
	{
    	Obj_s
			.release(res.file, res.name);
	}
    /**
     * Уменьшает счетчик ссылок на изображение ресурса и выгружает изображение
     * при освобождении последней ссылки
     */
    static final void release(String resourceFile, String resourceName)
    {
        // Найти hashtable
        Hashtable hashtable = (Hashtable) Obj_s.resources.get(resourceFile);

        if (hashtable != null)
        {
            // найти в этой hashtable картинку
            Group resource = (Group) hashtable.get(resourceName);
            if (null != resource)
            {
                // найти счетчик картинки
                Integer i = (Integer) Obj_s.refCounts.get(resourceName);

                if (i != null && i.intValue() != 1)
                {
                    if (i.intValue() != 0)
                    {
                        // уменьшить счетчик картинки
                        int value = i.intValue() - 1;
                        Obj_s.refCounts.put(resourceName, new Integer(value));
                    }
                }
                else
                {
                    resource.image = null;
                    // установить счетчик картинки в 0
                    Obj_s.refCounts.put(resourceName, new Integer(0));
                }
            }
        }
    }

	static final void acquire(Group res)
	{
    	Obj_s
			.acquire(res.file, res.name);
	}
    /**
     * Загружает картинку и увеличивает счетчик, который отслеживает использует ли кто-нибудь еще эту картинку.
     * 
     * @param resourceFile Имя файла ресурсов
     * @param resourceName Имя ресурса
     */
	static void acquire(String resourceFile, String resourceName)
	{
		// Найти ресурс в hashtable
        Group resource = Obj_s.findResource(resourceFile, resourceName);

        if (resource != null)
        {
            // затем взять счетчик картинки
            Integer refCountTemp = (Integer) Obj_s.refCounts.get(resourceName);

            Integer refCount;
			if (refCountTemp == null || refCountTemp.intValue() == 0)
			{ 
				// счетчик нулевой или отсутствует => картинка не загружена
                refCount = new Integer(0);
                
                // загрузить картинку
				resource.image =
					loadImage(resourceName, false);
            }
            else
			{
                refCount = refCountTemp;  // взять счетчик картинки как был изначально
            }
            // увеличить счетчик ссылки
            Obj_s.refCounts.put(resourceName, new Integer(refCount.intValue() + 1));
        }
    }
    
	/**
	 * Находит ресурс в хэш-таблице с указанным именем файла
	 * 
	 * @param resourceFile
	 *            Имя файла ресурсов
	 * @param resourceName
	 *            Имя ресурса
	 * @return Ссылку на ресурс или null, если такой еще не был загружен
	 */
	static final Group findResource(String resourceFile, String resourceName)
	{
		Group resource = null;			// Возвращаемый ресурс

        Hashtable hashtable = (Hashtable) Obj_s.resources.get(resourceFile);
        if (hashtable != null)
        {
        	resource = (Group) hashtable.get(resourceName);
        }
        return resource;
	}
	/**
	 * Получает ссылку на указанный ресурс (найдет его или загрузит по требованию)
	 * 
	 * @param resourceFile
	 *            Имя файла с ресурсами
	 * @param resourceName
	 *            Имя ресурса в файле
	 */
    static final Group getResource(String resourceFile, String resourceName)
    {
        Group resource = Obj_s.findResource(resourceFile, resourceName);
        if (resource == null)
        {
        	// загружаем ресурсы
        	Obj_s.loadResources(resourceFile);
        	// найти снова
			resource =
				Obj_s.findResource(resourceFile, resourceName);
        }
        return resource;
    }

	/**
	 * Загружает ресурсы.
	 * 
	 * Замечание: уже загруженные ресурсы с теми же именами сохраняются,
	 * добавляются только новые
	 * 
	 * @param resourceFileName
	 *            Полное имя файла ресурсов
	 */
    static final void loadResources(String resourceFileName)
    {
		Rect resObject;						// Сохранение считываемого во временную переменную
        DataInputStream dis = Obj_s.openStream(resourceFileName);
        try
        {
			Hashtable resHashtable;				// Временная переменная для считывания файла ресурса
			int index;							// Вспомогательная переменная

            // заголовок (не используется)
            Obj_s.readString(dis);
            // число словарей
            int dictCount = Obj_s.readInt(dis);
            // перед началом чтения файла выделим память под массив
            Vector chainedTableOfObjects = new Vector(500);
            Vector chainedTableOfIDs = new Vector(500);

            int size; //число объектов в хранилище
            int maxId = -1;

            // перебираем словари
            for (int i = 0; i != dictCount; i++)
            {
                // имя очередного словаря
                String dictName = Obj_s.readString(dis);

                // число объектов в словаре
                size = Obj_s.readInt(dis);

                // читаем объекты в очередной словарь
                for (int j = 0; j != size; j++)
                {
					// именованный индекс текущего объекта
                    int cId = Obj_s.readInt(dis);
                    // координаты объекта
                    int x = Obj_s.readInt(dis);
                    int y = Obj_s.readInt(dis);

                    // ширина, высота
                    int width = Obj_s.readInt(dis);
                    int height = Obj_s.readInt(dis);
                    if (cId > maxId)
                    {
                        maxId = cId;
                    }
					resObject = new Rect(x, y, width, height);

                    chainedTableOfObjects.addElement(resObject);
                    chainedTableOfIDs.addElement(new Integer(cId));
                }

                maxId += 1;

                // заносим в хэш-таблицу
                Rect[] items = new Rect[maxId];
                maxId = -1;

				for (
					index = 0;
					index < chainedTableOfObjects.size();
					index++)
				{
                	resObject = (Rect) chainedTableOfObjects.elementAt(index);

                    items[((Integer) chainedTableOfIDs.elementAt(index)).intValue()] = resObject;
                }

                chainedTableOfObjects.removeAllElements();
				chainedTableOfObjects.ensureCapacity(500);
                chainedTableOfIDs.removeAllElements();
				chainedTableOfIDs.ensureCapacity(500);

				String resourceFile =
					resourceFileName;
				String resourceName = dictName;
                // найти хэш-таблицу в массиве hashtables
                resHashtable = (Hashtable) Obj_s.resources.get(resourceFile);
                // если нет такой хэш-таблицы
                if (resHashtable == null)
                {
                    // то создайте ее и добавьте в массив hashtables
					resHashtable = new Hashtable(20);
					Obj_s.resources.put(resourceFile, resHashtable);
                }
                // ищем ресурс
				Group resource =
					Obj_s.findResource(resourceFile, resourceName);
                // если такой ресурс не известен,
                if (resource == null)
                {
                    // то создаем его
					resource = new Group(items, resourceFile, resourceName);
                    // задаем счетчик =0 и добавляем в refCounts
					Obj_s.refCounts.put(resourceName, new Integer(0));
                    // теперь сохраним ссылку на картинку в hashtable
					resHashtable.put(resourceName, resource);
                }                
            } //for - словарь

        }                                               
        catch (IOException e)
        {
            throw new IllegalArgumentException();    
        }
        finally
        {
            if (dis != null)
                try { dis.close(); }
                catch (IOException e) {}
        }
    }
}
