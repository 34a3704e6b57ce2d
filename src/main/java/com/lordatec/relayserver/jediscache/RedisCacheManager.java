/*
 * Stores and reads values in one Redis server through a Jedis connection pool, prefixing every key
 * as keyPrefix + '_' + key. The constructors read pool and server settings from Properties into a
 * single pool. Each cache operation then asks getEnableCache for a pool that answers, borrows one
 * Jedis connection, runs one command and returns the connection in a finally block. Objects are
 * turned into JSON text with Jackson before storing and parsed back into a requested class when
 * read. Most operations print failures and return null or nothing, while Exists, flushAll, Ttl,
 * Incr and Decr pass exceptions to the caller.
 */
package com.lordatec.relayserver.jediscache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * redis缓存管理器,此类适用于一个资源单独对应一个缓存空间.<br> 例如 key1=11,key2=22,key3=33
 * <br>jedis的工作方式是：从连接池中获取一个jedis客户端连接，进行操作，然后在返还给连接池，jedis是非线程安全的,所以一次操作应该获取一个jedis
 * 
 */
public class RedisCacheManager {
	/**
	 * Holds the candidate pools that getEnableCache scans in order; initPool replaces it with a
	 * fresh list holding exactly one pool.
	 */
	private List<JedisPool> jedisPools;
	//缓存的key前缀
	private String keyPrefix;
	//setRS使用的保存时间，秒
	private int refreshPeriod;
	
	/**
	 * refreshPeriod is the expiry in seconds that both setRS overloads pass to SETEX.
	 */
	public RedisCacheManager(Properties properties,String keyPrefix, int refreshPeriod) {
		this.keyPrefix=keyPrefix;
		this.refreshPeriod=refreshPeriod;
		initPool(properties);
	}
	/**
	 * Leaves refreshPeriod at 0, so setRS on an instance built here passes 0 seconds to SETEX.
	 */
	public RedisCacheManager(Properties properties,String keyPrefix) {
		this.keyPrefix=keyPrefix;
		initPool(properties);
	}

	/**
	 * Each setting is read by its exact name. A missing numeric key such as redis.port makes
	 * Integer.parseInt throw NumberFormatException, while a missing testOnBorrow or testOnReturn
	 * key parses as false. Calling this again discards the earlier pool list.
	 */
	public void initPool(Properties properties) {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxActive(Integer.parseInt(properties.getProperty("redis.pool.maxActive")));
		config.setMaxIdle(Integer.parseInt(properties.getProperty("redis.pool.maxIdle")));
		config.setMaxWait(Integer.parseInt(properties.getProperty("redis.pool.maxWait")));
		config.setTestOnBorrow(Boolean.parseBoolean(properties.getProperty("redis.pool.testOnBorrow")));
		config.setTestOnReturn(Boolean.parseBoolean(properties.getProperty("redis.pool.testOnReturn")));
		
		String host=properties.getProperty("redis.host");
		int port=Integer.parseInt(properties.getProperty("redis.port"));
			JedisPool pool = new JedisPool(config, host, port);
			jedisPools=new ArrayList<JedisPool>();
			jedisPools.add(pool);
	}

    /**
     * 获取可以使用的Jedis连接池
     * @return
     */
    private JedisPool getEnableCache(){
    	// Probes each pool by borrowing and immediately returning a connection, and chooses the
    	// first pool whose probe succeeds. If every probe throws, the result is null and the
    	// caller's getResource call fails with NullPointerException.
    	JedisPool pool=null;
    	for (JedisPool jp : jedisPools) {
    		try {
    			Jedis jedis = jp.getResource();
    			jp.returnResource(jedis);
    			pool=jp;
    			break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	return pool;
    }
	/**
	 *将bean对象序列化为json字符串
	 */
	protected String ObjectToJSON(Object obj){
		// A null argument throws before the try block, so the catches below do not absorb it.
		if(obj==null)
			throw new NullPointerException("null对象无法序列化为json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectMapper jsonmap = new ObjectMapper();
		try {
			jsonmap.writeValue(out, obj);
			// Any Jackson or I/O failure is only printed, and the method then falls through to
			// return null.
			return out.toString("utf-8");
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(out!=null)out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 *将json字符串反序列化指定bean对象
	 */
	protected Object JSONToObject(String json, Class type) {
        ByteArrayInputStream bis = null;
        try {
            // Null or empty text means no cached value and yields null without parsing; malformed
            // JSON is printed and also yields null.
            if (json == null || json.length() < 1)
                return null;
            bis = new ByteArrayInputStream(json.getBytes("utf-8"));
            InputStreamReader input = new InputStreamReader(bis, "utf-8");
            ObjectMapper jsonmap = new ObjectMapper();
            return jsonmap.readValue(input, type);
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
        	try {
        		if (bis != null)
        			bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return null;
    }
	
	public <T> T getRedisCacheInfo(String key) {
		try {
			JedisPool pool=this.getEnableCache();
			Jedis jedis= pool.getResource();
			try {
				// The unchecked cast only changes the static type; the value is the raw String
				// from GET, or null when the key is absent.
				return (T)jedis.get(keyPrefix+'_'+key);
			} finally {
				pool.returnResource(jedis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String get(String key) {
		try {
			JedisPool pool=this.getEnableCache();
			Jedis jedis= pool.getResource();
			try {
				return jedis.get(keyPrefix+'_'+key);
			} finally {
				if (jedis != null)
					pool.returnResource(jedis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 重载方法get
	 * @param key
	 * @param beanClass
	 * @return
	 */
	public Object get(String key, Class beanClass) {
		try {
			JedisPool pool=this.getEnableCache();
			Jedis jedis = null;
			String json = null;
			try {
				jedis = pool.getResource();
				json = jedis.get(keyPrefix+'_'+key);
				// A stored value equal to pong, ignoring case, is logged and reported as a miss
				// instead of being parsed.
				if(json!=null&&json.equalsIgnoreCase("pong")){
					System.out.println("=====relayserver.jecache.get.json.error===>>"+json);
					return null;
				}
			} finally {
				if (jedis != null)
					pool.returnResource(jedis);
			}
			// Parsing happens after the connection is returned, so deserialization does not hold a
			// pooled connection.
			return JSONToObject(json, beanClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public boolean Exists(String key) {
		try {
			JedisPool pool=this.getEnableCache();
			Jedis jedis= pool.getResource();
			try {
				return jedis.exists(keyPrefix+'_'+key);
			} finally {
				if (jedis != null)
					pool.returnResource(jedis);
			}
		} catch (Exception e) {
			// Unlike the other lookups, a failure here is not turned into a default value: the
			// cause is wrapped and rethrown.
			System.err.println("redis调用Exists出错！");
			throw new RuntimeException(e);
		}
	}
	/**
	 * 把对象转为json串赋值
	 * @param key
	 * @param obj
	 */
	public void set(String key, Object obj) {
		try {
			// Serializing first means a null obj throws here before any connection is borrowed;
			// the catch below prints it and nothing is stored.
			String json = this.ObjectToJSON(obj);
			JedisPool pool=this.getEnableCache();
			Jedis jedis= pool.getResource();
			try {
				jedis.set(keyPrefix+'_'+key, json);
			} finally {
				if (jedis != null)
					pool.returnResource(jedis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 直接赋值
	 * @param key
	 * @param value
	 */
	public void set(String key, String value) {
		try {
			JedisPool pool=this.getEnableCache();
			Jedis jedis= pool.getResource();
			try {
				jedis.set(keyPrefix+'_'+key, value);
				
			} finally {
				if (jedis != null)
					pool.returnResource(jedis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 赋值 有保存时间
	 * @param key
	 * @param obj
	 */
	public void setRS(String key, Object obj) {

		try {
			String json = this.ObjectToJSON(obj);
			JedisPool pool=this.getEnableCache();
			Jedis jedis= pool.getResource();
			try {
				// Key example: with keyPrefix user and key 42 the command is SETEX user_42 with
				// refreshPeriod seconds, so the entry expires after that time.
				jedis.setex(keyPrefix+'_'+key, refreshPeriod, json);
			} finally {
				if (jedis != null)
					pool.returnResource(jedis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * 赋值 有保存时间
	 * @param key
	 * @param value
	 */
	public void setRS(String key, String value ) {
		try {
			
			JedisPool pool=this.getEnableCache();
			Jedis jedis= pool.getResource();
			try {
				jedis.setex(keyPrefix+'_'+key, refreshPeriod, value);
			} finally {
				if (jedis != null)
					pool.returnResource(jedis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 删除指定key的缓存
	 * @param key
	 */
	public void Del(String key) {
		try {
			JedisPool pool=this.getEnableCache();
			Jedis jedis= pool.getResource();
			try {
				jedis.del(keyPrefix+'_'+key);
			} finally {
				if (jedis != null)
					pool.returnResource(jedis);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 刷新所有
	 */
	public void flushAll() {
		JedisPool pool=this.getEnableCache();
		Jedis jedis= pool.getResource();
		try {
			// FLUSHALL clears every key on the Redis server, not only those carrying this
			// keyPrefix.
			jedis.flushAll();
		} finally {
			if (jedis != null)
				pool.returnResource(jedis);
		}
	}
	/**
	 * 获取指定key的剩余时间
	 * @param key
	 * @return
	 */
	public long Ttl(String key){
		JedisPool pool=null;
		Jedis jedis= null;
		try {
			pool=this.getEnableCache();
			jedis= pool.getResource();
			// Redis answers with the remaining seconds, or a negative value when the key has no
			// expiry or does not exist.
			return jedis.ttl(keyPrefix+'_'+key);
		} finally {
			if (jedis != null)
				pool.returnResource(jedis);
		}
	}
	/**
	 * 增加1,如果缓存不存在，则创建一个key，值为1
	 * @param key
	 * @return
	 */
	public long Incr(String key){
		JedisPool pool=this.getEnableCache();
		Jedis jedis= pool.getResource();
		try {
			// INCR treats the stored text as a 64-bit integer; a non-numeric value makes Redis
			// return an error, which reaches the caller as an exception.
			return jedis.incr(keyPrefix+'_'+key);
		} finally {
			if (jedis != null)
				pool.returnResource(jedis);
		}
	}
	/**
	 * 减少1,如果缓存不存在，则创建一个key，值为-1
	 * @param key
	 * @return
	 */
	public long Decr(String key){
		JedisPool pool=this.getEnableCache();
		Jedis jedis= pool.getResource();
		try {
			return jedis.decr(keyPrefix+'_'+key);
		} finally {
			if (jedis != null)
				pool.returnResource(jedis);
		}
	}
}
